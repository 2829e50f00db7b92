/*
 * Loads keywords from a resource, one per line, and uses the file's modification time as the
 * change stamp, so editing the file triggers a rebuild on the next poll.
 */
package com.zentezo.nm.component.common.keyword.Strategy.Impl;

import com.zentezo.nm.component.common.keyword.Strategy.Impl.db.UpdateTimes;
import com.zentezo.nm.component.common.keyword.Strategy.LoadKeyWordStrategy;
import com.zentezo.nm.component.commonUtil.constants.ConstantConfig;
import com.zentezo.nm.component.commonUtil.file.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LoadFromFile implements LoadKeyWordStrategy {
	private final String default_path = "keyword.txt";
	private String path;
	
	public LoadFromFile(){
		this.path = default_path;
	}
	public LoadFromFile(String path){
		this.path = path;
	}
	
	@Override
	public List<String> loadKeyWords() {
		String content = ConstantConfig.getContentValue(this.path);
		List<String> result = new ArrayList<String>();
		// Only CRLF separates lines; text with bare LF endings comes back as a single entry.
		for(String line : content.split("\\r\\n")){
			result.add(line);
		}
		return result;
	}

	/* 
	 * 获取文件改变的时间
	 */
	@Override
	public UpdateTimes getUpdateTimes() {
		UpdateTimes updateTimes = new UpdateTimes();
		File f = FileUtil.getFileFromClassPath(path);
		// Null makes KeyWordUtil skip this cycle.
		if(f == null)
			return null;
		updateTimes.setUpdateKeyWordTime( String.valueOf(f.lastModified()) );
		return updateTimes;
	}

}
