/*
 * RenderProvider that returns a new FreeMakerRender on each getRender call, so no render object is
 * shared between callers.
 */
package com.zentezo.nm.component.miniServer.render.freeMaker;

import com.zentezo.nm.component.miniServer.render.Render;
import com.zentezo.nm.component.miniServer.render.RenderProvider;

public class FreeMakerRenderFactory implements RenderProvider{

	@Override
	public Render getRender() {
		return new FreeMakerRender();
	}

}
