/*
 * A bottom-sheet menu that sets a filter (unplayed, played, downloaded) and a sort order (new to
 * old, old to new, popular) as two separate dimensions. init gives the current FilterType and
 * SortType before the view is built. onCreateView wires six rows and calls update, which
 * highlights at most one filter and one sort in coral. Each tap changes only its own dimension,
 * reports it through the matching OnFilterSortListener callback, and dismisses the sheet.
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
import ie.dalmetix.model.FilterType;
import ie.dalmetix.model.SortType;
import ie.dalmetix.view.ExpandedBottomSheetDialogFragment;

public class SortFilterDialogFragment extends ExpandedBottomSheetDialogFragment {

   private static final String TAG = DiscoverFragment.class.getSimpleName();

   // application
   private BaseApplication shuffleApp = null;
   private OnFilterSortListener filterSortListener = null;
   /**
    * The defaults are NONE and NEW_OLD. NONE matches no filter row, so only the new-to-old sort
    * row is highlighted when init is not called.
    */
   private FilterType filterType = FilterType.NONE;
   private SortType sortType = SortType.NEW_OLD;

   // ui
   private View rootView;
   private LinearLayout btnFilterUnplayed;
   private TextView txtFilterUnplayed;
   private LinearLayout btnFilterPlayed;
   private TextView txtFilterPlayed;
   private LinearLayout btnFilterDownloaded;
   private TextView txtFilterDownloaded;
   private LinearLayout btnSortNewOld;
   private TextView txtSortNewOld;
   private LinearLayout btnSortOldNew;
   private TextView txtSortOldNew;
   private LinearLayout btnSortPopular;
   private TextView txtSortPopular;

   public SortFilterDialogFragment() {
      shuffleApp = BaseApplication.getInstance();
   }

   public static SortFilterDialogFragment newInstance() {
      SortFilterDialogFragment psdf = new SortFilterDialogFragment();
      return psdf;
   }

   public void setOnSortFilterListener(OnFilterSortListener sfl) {
      filterSortListener = sfl;
   }

   /**
    * Both values are read by update from onCreateView, so init must run before the view is created
    * for the highlight to match.
    */
   public void init(FilterType filter, SortType sort) {
      this.filterType = filter;
      this.sortType = sort;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      rootView = inflater.inflate(R.layout.fragment_filter_sort, container, false);

      btnFilterUnplayed = rootView.findViewById(R.id.btnFilterUnplayed);
      btnFilterUnplayed.setOnClickListener(onFilterUnplayedClickListener);

      btnFilterPlayed = rootView.findViewById(R.id.btnFilterPlayed);
      btnFilterPlayed.setOnClickListener(onFilterPlayedClickListener);

      btnFilterDownloaded = rootView.findViewById(R.id.btnFilterDownloaded);
      btnFilterDownloaded.setOnClickListener(onFilterDownloadedClickListener);

      btnSortNewOld = rootView.findViewById(R.id.btnSortNewOld);
      btnSortNewOld.setOnClickListener(onSortNewOldClickListener);

      btnSortOldNew = rootView.findViewById(R.id.btnSortOldNew);
      btnSortOldNew.setOnClickListener(onSortOldNewClickListener);

      btnSortPopular = rootView.findViewById(R.id.btnSortPopular);
      btnSortPopular.setOnClickListener(onSortPopularClickListener);

      // The six text views are looked up after the rows and before update, which colours every one
      // of them.
      txtFilterUnplayed = rootView.findViewById(R.id.txtFilterUnplayed);
      txtFilterPlayed = rootView.findViewById(R.id.txtFilterPlayed);
      txtFilterDownloaded = rootView.findViewById(R.id.txtFilterDownloaded);
      txtSortNewOld = rootView.findViewById(R.id.txtSortNewOld);
      txtSortOldNew = rootView.findViewById(R.id.txtSortOldNew);
      txtSortPopular = rootView.findViewById(R.id.txtSortPopular);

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
      boolean isFilterUnplayed = false;
      boolean isFilterPlayed = false;
      boolean isFilterDownloaded = false;
      boolean isNewOldSort = false;
      boolean isOldNewSort = false;
      boolean isPopularSort = false;

      // Two independent switches each set at most one flag. For example, init(PLAYED, OLD_NEW)
      // makes txtFilterPlayed and txtSortOldNew coral and the other four charcoal. Values outside
      // the listed cases, such as NONE, leave that group's flags false.
      switch (filterType) {
         case UNPLAYED: {
            isFilterUnplayed = true;
            break;
         }

         case PLAYED: {
            isFilterPlayed = true;
            break;
         }

         case DOWNLOADED: {
            isFilterDownloaded = true;
            break;
         }

         default: {
            break;
         }
      }

      switch (sortType) {
         case NEW_OLD: {
            isNewOldSort = true;
            break;
         }

         case OLD_NEW: {
            isOldNewSort = true;
            break;
         }

         case POPULAR: {
            isPopularSort = true;
            break;
         }

         default: {
            break;
         }
      }

      // Every label gets coral or charcoal explicitly, so calling update again after a change
      // leaves no earlier highlight behind.
      if (isFilterUnplayed) {
         txtFilterUnplayed.setTextColor(shuffleApp.getResources().getColor(R.color.shuffle_coral));
      }
      else {
         txtFilterUnplayed.setTextColor(shuffleApp.getResources().getColor(R.color.shuffle_charcoal));
      }

      if (isFilterPlayed) {
         txtFilterPlayed.setTextColor(shuffleApp.getResources().getColor(R.color.shuffle_coral));
      }
      else {
         txtFilterPlayed.setTextColor(shuffleApp.getResources().getColor(R.color.shuffle_charcoal));
      }

      if (isFilterDownloaded) {
         txtFilterDownloaded.setTextColor(shuffleApp.getResources().getColor(R.color.shuffle_coral));
      }
      else {
         txtFilterDownloaded.setTextColor(shuffleApp.getResources().getColor(R.color.shuffle_charcoal));
      }

      if (isNewOldSort) {
         txtSortNewOld.setTextColor(shuffleApp.getResources().getColor(R.color.shuffle_coral));
      }
      else {
         txtSortNewOld.setTextColor(shuffleApp.getResources().getColor(R.color.shuffle_charcoal));
      }

      if (isOldNewSort) {
         txtSortOldNew.setTextColor(shuffleApp.getResources().getColor(R.color.shuffle_coral));
      }
      else {
         txtSortOldNew.setTextColor(shuffleApp.getResources().getColor(R.color.shuffle_charcoal));
      }

      if (isPopularSort) {
         txtSortPopular.setTextColor(shuffleApp.getResources().getColor(R.color.shuffle_coral));
      }
      else {
         txtSortPopular.setTextColor(shuffleApp.getResources().getColor(R.color.shuffle_charcoal));
      }
   }

   public View.OnClickListener onFilterUnplayedClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
         // Filter taps call only onFilter, and sortType is untouched. None of the handlers sets
         // FilterType.NONE, and tapping the current filter reports it again rather than clearing
         // it.
         filterType = FilterType.UNPLAYED;
         filterSortListener.onFilter(filterType);
         dismiss();
      }
   };

   public View.OnClickListener onFilterPlayedClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
         filterType = FilterType.PLAYED;
         filterSortListener.onFilter(filterType);
         dismiss();
      }
   };

   public View.OnClickListener onFilterDownloadedClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
         filterType = FilterType.DOWNLOADED;
         filterSortListener.onFilter(filterType);
         dismiss();
      }
   };

   public View.OnClickListener onSortNewOldClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
         // Sort taps call only onSort with the new value, leaving the filter unchanged, so the
         // host receives the two dimensions through separate calls.
         sortType = SortType.NEW_OLD;
         filterSortListener.onSort(sortType);
         dismiss();
      }
   };

   public View.OnClickListener onSortOldNewClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
         sortType = SortType.OLD_NEW;
         filterSortListener.onSort(sortType);
         dismiss();
      }
   };

   public View.OnClickListener onSortPopularClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
         sortType = SortType.POPULAR;
         filterSortListener.onSort(sortType);
         dismiss();
      }
   };

   /**
    * Each tap triggers exactly one of these callbacks, for its own dimension, before the sheet
    * closes.
    */
   public interface OnFilterSortListener {
      void onFilter(FilterType filter);

      void onSort(SortType sort);
   }
}
