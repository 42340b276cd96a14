/*
 * Static lookup tables for check items. The name, label and class arrays are read by the same
 * position, and getIndexByEn maps a server record name back to that position by linear search.
 */
package com.dranefen.doctor.android.labcheck;

/**
 * 检查项目目录
 * 
 * 下标 0-29 为化验检查, 30-32 为影像学检查, 33 为病理学检查; 三个数组按下标一一对应.
 * checkEngName 是服务器上的记录名 (配置文件中的表名为 "T_" + 记录名), checkClsName 是
 * com.dranefen.doctor.android.entity 下的实体类名.
 */
public class CheckUtils {

	public static final String[] checkEngName = { "BLOODRT", "URINEROUTINE", "BLOODBIOCHEMISTRY",
			"RENALFUNC", "UPRO24H", "UPE", "URBCP", "URINEOTHERRESULT", "NCCR", "BCG", "ANEMIA", "PTH",
			"DM", "ESR", "COM", "IG", "RHE", "ANA", "DSDNA", "ENA", "ANCA", "GBM", "GS", "TF", "TM",
			"NXGN", "CG", "BIFE", "UIFE", "DRUG",
			"RB", "RBS", "RMR",
			"NEWCLS" };

	public static final String[] checkChnName = { "血常规", "尿常规", "血生化", "肾功能", "24小时尿蛋白定量",
			"尿白蛋白", "尿红细胞位相", "尿液其他检查", "尿肌酐及肌酐清除率", "便常规", "贫血相关检查", "甲状旁腺激素",
			"糖化血红蛋白", "血沉", "补体", "免疫球蛋白", "类风湿及炎症指标", "抗核抗体", "抗双链DNA抗体", "ENA抗体谱",
			"ANCA", "抗肾小球基底膜抗体", "传染病筛查", "甲状腺功能", "肿瘤标志物", "凝血功能", "冷球蛋白",
			"血免疫固定电泳", "尿免疫固定电泳", "药物浓度",
			"肾脏B超", "肾血管彩超", "肾脏磁共振",
			"肾穿刺病理" };

	private static final String[] checkClsName = { "BloodRt", "UrineRoutine", "BloodBiochemistry",
			"RenalFunc", "Upro24h", "Upe", "Urbcp", "UrineOtherresult", "Nccr", "Bcg", "Anemia", "Pth",
			"Dm", "Esr", "Com", "Ig", "Rhe", "Ana", "Dsdna", "Ena", "Anca", "Gbm", "Gs", "Tf", "Tm",
			"Nxgn", "Cg", "Bife", "Uife", "Drug",
			"Rb", "Rbs", "Rmr",
			"NewCls" };

	// 字段类型 0 数值, 1 选择, 2 文本; 作输入提示和参考值栏的说明
	public static final String[] fieldType = { "数值", "定性", "文本" };

	// 选择类字段的取值, 保存的是下标
	public static final String[] listItem01 = { "阴性(-)", "阳性(+)", "阳性(++)", "阳性(+++)", "阳性(++++)" };

	// 检查单识别状态: 0 等待, 1 识别中, 2 成功, 3 失败
	public static final String[] chkPicState = { "等待识别", "识别中", "识别成功", "识别失败" };

	// 添加记录时可选的钟点
	public static final String[] timesRbs = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10",
			"11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23" };

	/**
	 * No range check: a position outside 0-33 throws ArrayIndexOutOfBoundsException.
	 */
	public static String getClsName(int pos) {
		return checkClsName[pos];
	}

	/**
	 * An unknown name yields index -1, so the array access throws.
	 */
	public static String getClsName(String engName) {
		return checkClsName[getIndexByEn(engName)];
	}

	/**
	 * Exact, case-sensitive match; the first hit is returned, or -1 when none matches.
	 */
	public static int getIndexByEn(String engName) {
		for (int i = 0; i < checkEngName.length; i++) {
			if (checkEngName[i].equals(engName)) {
				return i;
			}
		}
		return -1;
	}
}
