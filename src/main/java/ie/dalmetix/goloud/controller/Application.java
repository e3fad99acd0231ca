/*
 * Supplies the app-specific answers that the shared base application asks for: the streaming and
 * on-demand service classes, the streaming receiver, the intro activity, the app id, a bundled
 * config resource id and a config URL. Each override returns a constant, so changing what the base
 * class starts or loads means editing the constants or returned classes here.
 */
package ie.dalmetix.goloud.controller;

import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.goloud.GoLoudOnDemandService;
import ie.dalmetix.goloud.GoLoudStreamingService;
import ie.dalmetix.goloud.R;
import ie.dalmetix.goloud.controller.activity.GoLoudIntroActivity;
import ie.dalmetix.goloud.receiver.StreamingIntentReceiver;

public class Application extends BaseApplication {
	
		protected static final String APP_NAME			= "GoLoud";
		protected static final String APP_ID            = "goloudint";
		protected static final int CONFIG_RESOURCE_ID 	= R.raw.android_config_7_2;
		/**
		 * Returned unchanged by getConfigUrl; GoLoudIntroActivity.initConfig copies it into the
		 * base class's configUrl field.
		 */
		protected static final String DEFAULT_CONFIG_URL = "https://apps.example/startup/shuffle/goloudint/android_config_7_2.xml";
		
		@Override
		public Class getStreamingServiceClass() {
			return GoLoudStreamingService.class;
		}

		@Override
		public Class getOnDemandServiceClass() {
			return GoLoudOnDemandService.class;
		}

		@Override
		public Class getStreamingReceiverClass() {
			return StreamingIntentReceiver.class;
		}

		@Override
		public Class getIntroActivityClass() {
			return GoLoudIntroActivity.class;
		}

		@Override
		public String getAppId() { return APP_ID; }

		@Override
		public int getConfigResourceId() { return CONFIG_RESOURCE_ID; }

		@Override
		public String getConfigUrl() {
			return DEFAULT_CONFIG_URL;
		}

}
