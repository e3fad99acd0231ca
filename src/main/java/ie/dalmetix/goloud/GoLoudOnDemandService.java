package ie.dalmetix.goloud;

import ie.dalmetix.BaseOnDemandService;

/**
 * The GoLoud on-demand service. It lives in the application's own package, so the notification
 * and media-button actions are "ie.dalmetix.goloud.action.X".
 *
 * @see BaseOnDemandService
 */
public class GoLoudOnDemandService extends BaseOnDemandService {
}
