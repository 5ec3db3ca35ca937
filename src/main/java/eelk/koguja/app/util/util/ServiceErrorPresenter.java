/*
 * Shows a failed service call to the user: the error text of the key with the service's message.
 */
package eelk.koguja.app.util.util;

import eelk.koguja.lib.service.ServiceError;
import eelk.koguja.lib.util.Resources;

import org.apache.logging.log4j.Logger;

public final class ServiceErrorPresenter {
	private ServiceErrorPresenter() {
	}

	/** key is an error key without its "Err." prefix, as getErrString takes it. */
	public static void show(final ServiceError error, final Logger logger, final String key) {
		SwtExceptionHandler.instance().Ex(error.getCause() == null ? new RuntimeException(error.getMessage()) : error.getCause(),
				logger, Resources.getErrString(key));
	}
}
