/*
 * Holds one patient's records: CheckObjs keeps one list per check item index, next to blood
 * pressure and drug lists. The constructor gives every index an empty list. getCheckObjs converts
 * lists that arrive as generic maps back into typed entity lists in place before returning the
 * array.
 */
package com.dranefen.doctor.android.labcheck_new;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dranefen.doctor.android.entity.BloodPressure;
import com.dranefen.doctor.android.entity.CheckModel;
import com.dranefen.doctor.android.entity.DrugListItem;
import com.dranefen.doctor.android.labcheck.CheckUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个患者的检查、血压、用药记录, 整体存到本地缓存文件
 */
public class PatientMedicalRecordEntity {
	private String UserId;
	private Object[] CheckObjs;
	private List<BloodPressure> BPObjs = new ArrayList<BloodPressure>();
	private List<DrugListItem> DrugList = new ArrayList<DrugListItem>();

	public PatientMedicalRecordEntity() {
		// One slot per CheckUtils index (34), each an empty list, so getCheckObjs can cast every
		// slot to List.
		CheckObjs = new Object[CheckUtils.checkEngName.length];
		for (int i = 0; i < CheckObjs.length; i++) {
			CheckObjs[i] = new ArrayList<CheckModel>();
		}
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	/**
	 * 从缓存读回时每项是 Map 的列表, 这里按 CheckUtils 的实体类还原
	 */
	public Object[] getCheckObjs() {
		Gson gson = new Gson();
		for (int i = 0; i < CheckObjs.length; i++) {
			List<?> list = (List<?>) CheckObjs[i];
			// Only non-empty lists whose first element is not already a CheckModel are converted,
			// so later calls leave typed lists alone.
			if (!list.isEmpty() && !(list.get(0) instanceof CheckModel)) {
				try {
					Class<?> cls = Class.forName("com.dranefen.doctor.android.entity." + CheckUtils.getClsName(i));
					// Round-trips through a JSON tree to rebuild an ArrayList of the entity class,
					// e.g. slot 0 becomes ArrayList<BloodRt>.
					CheckObjs[i] = gson.fromJson(gson.toJsonTree(list),
							TypeToken.getParameterized(ArrayList.class, cls).getType());
				} catch (ClassNotFoundException e) {
					// If the class is missing, that slot keeps its map list.
					e.printStackTrace();
				}
			}
		}
		return CheckObjs;
	}

	public void setCheckObjs(Object[] checkObjs) {
		CheckObjs = checkObjs;
	}

	public List<BloodPressure> getBPObjs() {
		return BPObjs;
	}

	public void setBPObjs(List<BloodPressure> bPObjs) {
		BPObjs = bPObjs;
	}

	public List<DrugListItem> getDrugList() {
		return DrugList;
	}

	public void setDrugList(List<DrugListItem> drugList) {
		DrugList = drugList;
	}
}
