/*
 * Fills a template file read in the given encoding by plain text replacement, with no escaping or
 * expressions.
 */
package com.zentezo.nm.component.miniServer.render;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

/**
 * 简单模板：把模板文件中的 ${key} 换成数据map中的值
 */
public class NativeRender implements Render {

	@Override
	public String render(Object data, String physicalPath, String encode) throws RenderException {
		String content;
		try {
			content = new String(Files.readAllBytes(new File(physicalPath).toPath()), encode);
		} catch (IOException e) {
			throw new RenderException("can not read template " + physicalPath + ": " + e);
		}
		// Data that is not a Map leaves the template unchanged; keys are replaced in map iteration
		// order, and a placeholder with no matching key stays in the output.
		if (data instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet()) {
				content = content.replace("${" + entry.getKey() + "}", String.valueOf(entry.getValue()));
			}
		}
		return content;
	}
}
