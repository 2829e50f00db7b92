/*
 * RenderProvider that returns a new NativeRender on every getRender call.
 */
package com.zentezo.nm.component.miniServer.render;

public class NativeRenderFactory implements RenderProvider{

	@Override
	public Render getRender() {
		return new NativeRender();
	}
}
