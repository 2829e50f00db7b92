/*
 * Pairs a template file name with the map of values to render into it; both fields can be replaced
 * later through setters.
 */
package com.zentezo.nm.component.miniServer.handle;

import java.util.Map;

/**
 * 模版model
 */
public class ViewModel {

	private Map<?,?> modelMap;//此对象中保存的值
	private String viewTemplate;// 渲染的模板文件的名称
	
	/**
	 * Leaves modelMap null until setModelMap is called.
	 */
	public ViewModel(String viewTemplate){
		this.viewTemplate = viewTemplate;
	}
	
	public ViewModel(String viewTemplate,Map<?,?> modelMap){
		this.viewTemplate = viewTemplate;
		this.modelMap = modelMap;
	}
	
	public Map<?, ?> getModelMap() {
		return modelMap;
	}
	public void setModelMap(Map<?, ?> modelMap) {
		this.modelMap = modelMap;
	}
	public String getViewTemplate() {
		return viewTemplate;
	}
	public void setViewTemplate(String viewTemplate) {
		this.viewTemplate = viewTemplate;
	}
}
