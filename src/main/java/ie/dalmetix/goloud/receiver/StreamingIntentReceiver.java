/*
 * Binds the framework's streaming broadcast receiver to this app's streaming and on-demand service
 * classes by overriding its two class getters.
 */
package ie.dalmetix.goloud.receiver;

import ie.dalmetix.goloud.GoLoudOnDemandService;
import ie.dalmetix.goloud.GoLoudStreamingService;

public class StreamingIntentReceiver extends com.renvolia.framework.receiver.StreamingIntentReceiver  {
	
	@Override
	protected Class getStreamingServiceClass() {
		return GoLoudStreamingService.class;
	}

	@Override
	protected Class getOnDemandServiceClass() {
		return GoLoudOnDemandService.class;
	}


}
