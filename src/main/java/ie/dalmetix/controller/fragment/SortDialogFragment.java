/*
 * A bottom-sheet menu for choosing one of three sort orders: recently updated, subscribed, or A to
 * Z. The host calls init before the view is created to pass in the current SortType and whether
 * the subscribed row should be hidden. onCreateView reads those values, wires the rows, and calls
 * update, which colours the active option coral and the others charcoal. A tap stores the new
 * SortType, reports it through OnSortListener, and dismisses the sheet.
 */
package ie.dalmetix.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.model.SortType;
import ie.dalmetix.view.ExpandedBottomSheetDialogFragment;

public class SortDialogFragment extends ExpandedBottomSheetDialogFragment {

   private static final String TAG = DiscoverFragment.class.getSimpleName();

   // application
   private BaseApplication shuffleApp = null;
   private OnSortListener sortListener = null;
   /**
    * NEW_OLD is not one of the three options this dialog shows, so if init is never called, no row
    * is highlighted.
    */
   private SortType sortType = SortType.NEW_OLD;
   private boolean hideSortBySubscribed = false;

   // ui
   private View rootView;
   private LinearLayout btnRecentlyUpdated;
   private TextView txtRecentlyUpdated;
   private LinearLayout btnSubscribed;
   private TextView txtSubscribed;
   private LinearLayout btnAZ;
   private TextView txtAZ;

   public SortDialogFragment() {
      shuffleApp = BaseApplication.getInstance();
   }

   public static SortDialogFragment newInstance() {
      SortDialogFragment psdf = new SortDialogFragment();
      return psdf;
   }

   public void setOnSortListener(OnSortListener sl) {
      sortListener = sl;
   }

   /**
    * The hide flag is read only in onCreateView, so init must run before the view is created. A
    * later change to sortType shows only after update runs again.
    */
   public void init(SortType sort, boolean hideSortBySubscribed) {
      this.sortType = sort;
      this.hideSortBySubscribed = hideSortBySubscribed;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      rootView = inflater.inflate(R.layout.fragment_sort, container, false);

      btnRecentlyUpdated = rootView.findViewById(R.id.btnRecentlyUpdated);
      btnRecentlyUpdated.setOnClickListener(onRecentlyUpdatedClickListener);

      btnSubscribed = rootView.findViewById(R.id.btnSubscribed);
      // The hidden row gets no click listener, so SUBSCRIBED can be chosen only when the flag is
      // false. update still colours its text either way.
      if (hideSortBySubscribed) {
         btnSubscribed.setVisibility(View.GONE);
      }
      else {
         btnSubscribed.setOnClickListener(onSubscribedClickListener);
      }

      btnAZ = rootView.findViewById(R.id.btnAZ);
      btnAZ.setOnClickListener(onAZClickListener);

      // The text views are looked up before update runs, because update colours all three of them.
      txtRecentlyUpdated = rootView.findViewById(R.id.txtRecentlyUpdated);
      txtSubscribed = rootView.findViewById(R.id.txtSubscribed);
      txtAZ = rootView.findViewById(R.id.txtAZ);

      update();
      return rootView;
   }

   @Override
   public void onPause() {
      super.onPause();
   }

   @Override
   public void onResume() {
      super.onResume();
   }

   public void update() {
      boolean isRecentlyUpdatedSort = false;
      boolean isSubscribedSort = false;
      boolean isAZSort = false;

      // Exactly one flag is set from sortType. Any value outside these three cases leaves all
      // three flags false and every label charcoal.
      switch (sortType) {
         case RECENTLY_UPDATED: {
            isRecentlyUpdatedSort = true;
            break;
         }

         case SUBSCRIBED: {
            isSubscribedSort = true;
            break;
         }

         case A_Z: {
            isAZSort = true;
            break;
         }

         default: {
            break;
         }
      }

      // Each label is set to either coral or charcoal, so calling update again after sortType
      // changes moves the highlight and leaves no stale colour.
      if (isRecentlyUpdatedSort) {
         txtRecentlyUpdated.setTextColor(shuffleApp.getResources().getColor(R.color.shuffle_coral));
      }
      else {
         txtRecentlyUpdated.setTextColor(shuffleApp.getResources().getColor(R.color.shuffle_charcoal));
      }

      if (isSubscribedSort) {
         txtSubscribed.setTextColor(shuffleApp.getResources().getColor(R.color.shuffle_coral));
      }
      else {
         txtSubscribed.setTextColor(shuffleApp.getResources().getColor(R.color.shuffle_charcoal));
      }

      if (isAZSort) {
         txtAZ.setTextColor(shuffleApp.getResources().getColor(R.color.shuffle_coral));
      }
      else {
         txtAZ.setTextColor(shuffleApp.getResources().getColor(R.color.shuffle_charcoal));
      }
   }

   public View.OnClickListener onRecentlyUpdatedClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
         // The field is updated before the listener is told, so the dialog's state matches what
         // was reported. Tapping the current option reports it again.
         sortType = SortType.RECENTLY_UPDATED;
         sortListener.onSort(sortType);
         dismiss();
      }
   };

   public View.OnClickListener onSubscribedClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
         sortType = SortType.SUBSCRIBED;
         sortListener.onSort(sortType);
         dismiss();
      }
   };

   public View.OnClickListener onAZClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
         sortType = SortType.A_Z;
         sortListener.onSort(sortType);
         dismiss();
      }
   };

   /**
    * Receives the chosen SortType once per tap, just before the sheet closes.
    */
   public interface OnSortListener {
      void onSort(SortType sort);
   }
}
