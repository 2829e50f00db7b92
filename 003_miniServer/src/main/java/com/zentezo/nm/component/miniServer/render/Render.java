/*
 * Contract that renders data with the template at a physical path and encoding.
 */
package com.zentezo.nm.component.miniServer.render;

public interface Render {
	String render(Object data,String physicalPath,String encode) throws RenderException;
}
