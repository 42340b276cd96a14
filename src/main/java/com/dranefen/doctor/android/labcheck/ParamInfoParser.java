package com.dranefen.doctor.android.labcheck;

import java.io.InputStream;
import java.util.List;

/**
 * 检查字段配置解析
 */
public interface ParamInfoParser {

	/**
	 * 解析输入流, 得到字段配置列表
	 */
	public List<ParamInfo> parse(InputStream is) throws Exception;
}
