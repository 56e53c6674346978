/*
 * Callbacks from AbstractLoader.run: one response on success, or one failure after all attempts.
 */
package com.brisalor.api.Loaders;

import com.brisalor.api.Response.AbstractResponse;

public interface LoaderListener
{
	public void loaderReceiveResponse(AbstractLoader loader, AbstractResponse response);
	public void loaderFailedToFetchResponse(AbstractLoader loader);
}
