package ie.dalmetix;

import com.renvolia.framework.player.OnDemandService;

/**
 * Override functionality of the core OnDemandService here. OnDemandService is the
 * Foreground Service that is used to stream on demand audio in the background.
 *
 * @see OnDemandService
 */

public class BaseOnDemandService extends OnDemandService {
}
