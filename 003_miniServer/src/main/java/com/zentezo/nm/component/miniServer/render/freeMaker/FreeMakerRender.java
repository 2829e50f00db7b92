/*
 * Renders a FreeMarker template, using the template file's directory as the load directory and the
 * given encoding for reading it.
 */
package com.zentezo.nm.component.miniServer.render.freeMaker;

import com.zentezo.nm.component.miniServer.render.Render;
import com.zentezo.nm.component.miniServer.render.RenderException;

import java.io.File;
import java.io.StringWriter;

import freemarker.template.Configuration;

/**
 * FreeMarker模板，模板所在目录为模板加载目录
 */
public class FreeMakerRender implements Render {

	@Override
	public String render(Object data, String physicalPath, String encode) throws RenderException {
		File file = new File(physicalPath);
		// A new configuration is built on each call, so no template cache is kept between renders.
		Configuration configuration = new Configuration(Configuration.VERSION_2_3_23);
		try {
			configuration.setDirectoryForTemplateLoading(file.getAbsoluteFile().getParentFile());
			configuration.setDefaultEncoding(encode);
			StringWriter writer = new StringWriter();
			configuration.getTemplate(file.getName(), encode).process(data, writer);
			return writer.toString();
		} catch (Exception e) {
			// Any failure, including a missing template or a template error, is wrapped with the
			// template path.
			throw new RenderException("render " + physicalPath + " failed: " + e);
		}
	}
}
