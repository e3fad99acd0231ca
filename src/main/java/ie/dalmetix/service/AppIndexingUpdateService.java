/*
 * Rebuilds the Firebase app index of stations as background work. enqueueWork queues a job under a
 * fixed id, and onHandleWork reads the first-tier stations and, for each, its second-tier stations
 * from BaseApplication. It builds one simple entry per non-null station, using its title and a URL
 * under the configured host. The old index is then cleared and the new entries are written in one
 * update.
 */
package ie.dalmetix.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.Indexables;
import com.renvolia.framework.utils.Utils;

import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.model.StationItem;

import java.util.ArrayList;
import java.util.List;

public class AppIndexingUpdateService extends JobIntentService {

	/**
	 * JobIntentService expects the same job id for all work of this class, and the id must differ
	 * from other jobs in the app.
	 */
	private static final int UNIQUE_JOB_ID = 42;

	public static void enqueueWork(Context base) {
		AppIndexingUpdateService.enqueueWork(base, AppIndexingUpdateService.class,
				UNIQUE_JOB_ID, new Intent());
	}

	@Override
	protected void onHandleWork(@NonNull Intent intent) {
		BaseApplication app = BaseApplication.getInstance();
		// A missing application, an empty first tier or a missing host ends the job here, before
		// removeAll, so the existing index stays as it was.
		if (app == null) return;

		List<StationItem> stations1 = app.getFirstTierStations();
		if (Utils.isEmpty(stations1)) return;

		String uri = app.getFirebaseIdxUriHost();
		if (uri == null) return;
		uri = "https://" + uri;

		List<Indexable> indexables = new ArrayList<>();
		StationItem station, station2;
		List<StationItem> stations2 = null;
		for (int i = 0; i < stations1.size(); i++) {
			station = stations1.get(i);
			if (station != null) {
				// Entries use the form https:// + host + "/stations/" + id, e.g. host "h" and id 12
				// give "https://h/stations/12".
				indexables.add(Indexables.newSimple(station.title, uri + "/stations/" + station.id));

				stations2 = app.getSecondTierStations(station.id);
				for (int j = 0; j < stations2.size(); j++) {
					station2 = stations2.get(j);
					if (station2 != null)
						indexables.add(Indexables.newSimple(station2.title, uri + "/stations/" + station2.id));
				}
			}
		}

		// removeAll runs even when no entries were built, and the index is then left empty.
		FirebaseAppIndex.getInstance().removeAll();
		if (indexables.size() > 0) {
			Indexable[] indexablesArray = indexables.toArray(new Indexable[indexables.size()]);
			FirebaseAppIndex.getInstance().update(indexablesArray);
		}
	}
}
