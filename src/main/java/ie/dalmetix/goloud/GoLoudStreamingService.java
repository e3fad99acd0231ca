package ie.dalmetix.goloud;

import ie.dalmetix.BaseStreamingService;

/**
 * The GoLoud live streaming service. It lives in the application's own package, so the
 * notification and media-button actions are "ie.dalmetix.goloud.action.X".
 *
 * @see BaseStreamingService
 */
public class GoLoudStreamingService extends BaseStreamingService {
}
