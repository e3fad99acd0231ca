package ie.dalmetix;

import com.renvolia.framework.player.StreamingService;

/**
 * Override functionality of the core StreamingService here. StreamingService is the
 * Foreground Service that is used to stream live audio in the background.
 *
 * @see StreamingService
 */

public class BaseStreamingService extends StreamingService {
}
