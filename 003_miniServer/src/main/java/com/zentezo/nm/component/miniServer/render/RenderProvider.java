/*
 * Source of Render instances; the providers shown create one per call.
 */
package com.zentezo.nm.component.miniServer.render;

public interface RenderProvider {
	Render getRender();
}
