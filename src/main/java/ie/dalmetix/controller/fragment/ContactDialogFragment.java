/*
 * Shows a bottom sheet of ways to contact a show: text, email, Twitter, Facebook, WhatsApp and
 * telephone. onCreateView takes the show from the field or from the arguments, hides each button
 * whose value is null or empty, and also hides WhatsApp when that app is not installed. Each
 * visible button passes its channel type and value to ShareManager.contact and then dismisses the
 * sheet.
 */
package ie.dalmetix.controller.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.model.ContactsItem;
import ie.dalmetix.model.ShareManager;
import ie.dalmetix.model.ShowItem;
import ie.dalmetix.view.ExpandedBottomSheetDialogFragment;

public class ContactDialogFragment extends ExpandedBottomSheetDialogFragment {
  // Constants
  private static final String TAG = DiscoverFragment.class.getSimpleName();
  /**
   * Package name checked through the package manager before the WhatsApp button is offered.
   */
  private static final String WHATSAPP_APP_PACKAGE = "com.whatsapp";

  // View
  private View rootView;
  private LinearLayout btnText;
  private LinearLayout btnEmail;
  private LinearLayout btnTwitter;
  private LinearLayout btnFacebook;
  private LinearLayout btnWhatsApp;
  private LinearLayout btnTelephone;

  // Object
  private BaseApplication shuffleApp = null;
  /**
   * Set by setShow, or read back from the arguments in onCreateView after the sheet is recreated.
   */
  private ShowItem show = null;

  public static ContactDialogFragment newInstance() {
    ContactDialogFragment fragment = new ContactDialogFragment();
    return fragment;
  }

  /**
   * Must be called before the sheet is shown; the show is kept in the arguments, so a sheet
   * recreated by the system keeps it. With no contacts the sheet is shown with no buttons set up.
   */
  public void setShow(ShowItem show) {
    this.show = show;
    Bundle args = new Bundle();
    args.putSerializable("show", show);
    setArguments(args);
  }

  public ContactDialogFragment() {
    // The application object is fetched here, so isAppInstalled can use its package manager
    // without a context from the fragment.
    shuffleApp = BaseApplication.getInstance();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate view
    rootView = inflater.inflate(R.layout.fragment_contact, container, false);

    // After recreation the field is null, so the show is read back from the arguments setShow
    // stored.
    if (show == null && getArguments() != null) show = (ShowItem) getArguments().getSerializable("show");

    // With no show or contacts, the layout is returned as inflated: its buttons keep their layout
    // visibility and have no click listeners.
    if (show == null || show.contacts == null) return rootView;

    // Setup button: Text
    btnText = (LinearLayout) rootView.findViewById(R.id.btnText);
    // Each channel follows the same rule: a null or empty value hides the button, and any other
    // value attaches the matching listener.
    if (show.contacts.text == null || show.contacts.text.isEmpty()) {
      btnText.setVisibility(View.GONE);
    } else {
      btnText.setOnClickListener(onTextClickListener);
    }

    // Setup button: Email
    btnEmail = (LinearLayout) rootView.findViewById(R.id.btnEmail);
    if (show.contacts.email == null || show.contacts.email.isEmpty()) {
      btnEmail.setVisibility(View.GONE);
    } else {
      btnEmail.setOnClickListener(onEmailClickListener);
    }

    // Setup button: Twitter
    btnTwitter = (LinearLayout) rootView.findViewById(R.id.btnTwitter);
    if (show.contacts.twitter == null || show.contacts.twitter.isEmpty()) {
      btnTwitter.setVisibility(View.GONE);
    } else {
      btnTwitter.setOnClickListener(onTwitterClickListener);
    }

    // Setup button: Facebook
    btnFacebook = (LinearLayout) rootView.findViewById(R.id.btnFacebook);
    if (show.contacts.facebook == null || show.contacts.facebook.isEmpty()) {
      btnFacebook.setVisibility(View.GONE);
    } else {
      btnFacebook.setOnClickListener(onFacebookClickListener);
    }

    // Setup button: WhatsApp
    btnWhatsApp = (LinearLayout) rootView.findViewById(R.id.btnWhatsApp);
    // WhatsApp also needs the app on the device; if it is missing, the button is hidden even with
    // a number set.
    if (show.contacts.whatsapp == null || show.contacts.whatsapp.isEmpty() || !isAppInstalled(WHATSAPP_APP_PACKAGE)) {
      btnWhatsApp.setVisibility(View.GONE);
    } else {
      btnWhatsApp.setOnClickListener(onWhatsAppClickListener);
    }

    // Setup button: Telephone
    btnTelephone = (LinearLayout) rootView.findViewById(R.id.btnTelephone);
    if (show.contacts.telephone == null || show.contacts.telephone.isEmpty()) {
      btnTelephone.setVisibility(View.GONE);
    } else {
      btnTelephone.setOnClickListener(onTelephoneClickListener);
    }

    return rootView;
  }

  /*
   * On Click Listeners
   */

  public View.OnClickListener onTextClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Listeners read the contact value at click time. Each is attached only when that value is
      // non-empty, so show and contacts are set here.
      ShareManager.getInstance().contact(getActivity(), show, ContactsItem.Type.TEXT, show.contacts.text);
      dismiss();
    }
  };

  public View.OnClickListener onEmailClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      ShareManager.getInstance().contact(getActivity(), show, ContactsItem.Type.EMAIL, show.contacts.email);
      dismiss();
    }
  };

  public View.OnClickListener onTwitterClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      ShareManager.getInstance().contact(getActivity(), show, ContactsItem.Type.TWITTER, show.contacts.twitter);
      dismiss();
    }
  };

  public View.OnClickListener onFacebookClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      ShareManager.getInstance().contact(getActivity(), show, ContactsItem.Type.FACEBOOK, show.contacts.facebook);
      dismiss();
    }
  };

  public View.OnClickListener onWhatsAppClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      ShareManager.getInstance().contact(getActivity(), show, ContactsItem.Type.WHATSAPP, show.contacts.whatsapp);
      dismiss();
    }
  };

  public View.OnClickListener onTelephoneClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      ShareManager.getInstance().contact(getActivity(), show, ContactsItem.Type.TELEPHONE, show.contacts.telephone);
      dismiss();
    }
  };

  /*
   * Helper Methods
   */

  // Is an app installed?
  private boolean isAppInstalled(String packageName) {
    // getApplicationInfo throws NameNotFoundException when the package manager cannot find the
    // package, and that is reported as not installed.
    try {
      shuffleApp.getPackageManager().getApplicationInfo(packageName, 0);
      return true;
    }
    catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }
}
