/*
 * Holds pending chat-setting edits per user, keyed by the current user id, and marks every
 * attached screen for refresh when an edit takes effect. setUserIDValue chooses the user. Each
 * setter then gets or creates that user's ChatSettingModel through getCurrentChatSettingModel,
 * changes it and calls notifyActivtyDataChanged. The four list getters scan the shared map for
 * models that carry one kind of change. clearDataChangedState empties the map only once no
 * attached screen still reports that it needs a refresh.
 */
package com.dranefen.doctor.android.model;

import com.dranefen.doctor.android.ChatSettingNotifyBaseActivity;
import com.dranefen.doctor.android.UIValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatSettingController {

	/**
	 * Selects which map entry the setters change, so it must be set before any setter runs for a
	 * user.
	 */
	private UIValue<String> mCurrentUserID = new UIValue<String>();
	
	
	// Observer Pattern start
	private List<ChatSettingNotifyBaseActivity> mActivities = new ArrayList<ChatSettingNotifyBaseActivity>();
	// Observer Pattern end
	
	public Map<String, ChatSettingModel> changedModelMap = new HashMap<String, ChatSettingModel>();
	
	/**
	 * Returns without clearing if any attached screen still reports a pending refresh, so changes
	 * stay until every screen has taken them; with no screens attached the map is cleared at once.
	 */
	public void clearDataChangedState() {
		for(ChatSettingNotifyBaseActivity element : mActivities) {
			if(element.getNeedRefreshState() == true){
				return;
			}
		}
		changedModelMap.clear();
	}
	
	/**
	 * Notifies only when setPermission reports the value as changed, using UIValue's changed state
	 * after the set.
	 */
	public void setPermissionValue(String state) {
		ChatSettingModel model = getCurrentChatSettingModel();
		if(model.setPermission(state)) {
			notifyActivtyDataChanged();
		}
		
	}
	
	public void setUserIDValue(String userID) {
		mCurrentUserID.SetValue(userID);
		
	}
	
	/**
	 * Unlike the permission and remark setters, this and the clear-record setter notify every
	 * time, even when the flag was already true.
	 */
	public void setDropSFState() {
		getCurrentChatSettingModel().setDropSF();
		notifyActivtyDataChanged();
	}
	
	public void setClearChatRecordState() {
		getCurrentChatSettingModel().setClearChatRecord();
		notifyActivtyDataChanged();
	}
	
	public void setRemarkValue(String nickName) {
		ChatSettingModel model = getCurrentChatSettingModel();
		if(model.setNickName(nickName)) {
			notifyActivtyDataChanged();
		}
	}
	
	/**
	 * Adds without a duplicate check, so attaching the same screen twice makes it appear twice,
	 * and one detach removes only one entry.
	 */
	public void attach(ChatSettingNotifyBaseActivity context) {
		mActivities.add(context);
	}
	
	public void detach(ChatSettingNotifyBaseActivity context) {
		mActivities.remove(context);
	}
	
	private void notifyActivtyDataChanged() {
		for(ChatSettingNotifyBaseActivity element : mActivities) {
			element.setNeedRefreshState();
		}
	}
	
	/**
	 * Creates the model on first use, so every later call for the same id returns the same
	 * instance and edits build up until the map is cleared.
	 */
	public ChatSettingModel getCurrentChatSettingModel() {
		if(changedModelMap.containsKey(mCurrentUserID.GetValue()) == false) {
			changedModelMap.put(mCurrentUserID.GetValue(), new ChatSettingModel(mCurrentUserID.GetValue()));
		}
		return changedModelMap.get(mCurrentUserID.GetValue());
	}
	
	/**
	 * Returns a new list that is empty when no nickname was changed.
	 */
	public List<ChatSettingModel> getNickNameChangedModelList() {
		List<ChatSettingModel> list = new ArrayList<ChatSettingModel>();
		for(ChatSettingModel element : changedModelMap.values()) {
			if(element.getNickName().GetChangedState() == true) {
				list.add(element);
			}
		}
		return list;
	}
	
	public List<ChatSettingModel> getPermissionChangedModelList() {
		List<ChatSettingModel> list = new ArrayList<ChatSettingModel>();
		for(ChatSettingModel element : changedModelMap.values()) {
			if(element.getPermission().GetChangedState() == true) {
				list.add(element);
			}
		}
		return list;
	}
	
	/**
	 * The clear-record and drop flags are only ever set to true, so a model stays in this list
	 * until the map is cleared.
	 */
	public List<ChatSettingModel> getClearRecordModelList() {
		List<ChatSettingModel> list = new ArrayList<ChatSettingModel>();
		for(ChatSettingModel element : changedModelMap.values()) {
			if(element.getClearChatRecord() == true) {
				list.add(element);
			}
		}
		return list;
	}
	
	public List<ChatSettingModel> getDropSFModelList() {
		List<ChatSettingModel> list = new ArrayList<ChatSettingModel>();
		for(ChatSettingModel element : changedModelMap.values()) {
			if(element.getDropSF() == true) {
				list.add(element);
			}
		}
		return list;
	}
	
	/**
	 * Inner class, so every instance is tied to the controller that created it.
	 */
	public class ChatSettingModel {
		private UIValue<String> userID = new UIValue<String>();
		private UIValue<String> nickName = new UIValue<String>();
		private Boolean clearChatRecord = false;
		private UIValue<String> permission = new UIValue<String>();
		/**
		 * Set to false in the constructor, while clearChatRecord starts false at its declaration.
		 */
		private Boolean dropSF;
		
		public ChatSettingModel(String aUserID) {
			setUserID(aUserID);
			dropSF = false;
		}
		
		public UIValue<String> getNickName() {
			return nickName;
		}
		/**
		 * Returns the changed state read after storing the new value.
		 */
		public Boolean setNickName(String nickName) {
			this.nickName.SetValue(nickName);
			return this.nickName.GetChangedState();
		}
		public Boolean getClearChatRecord() {
			return clearChatRecord;
		}

		public void setClearChatRecord() {
			this.clearChatRecord = true;
		}
		public UIValue<String> getUserID() {
			return userID;
		}
		public void setUserID(String userID) {
			this.userID.SetValue(userID);
		}

		public UIValue<String> getPermission() {
			return permission;
		}

		public Boolean setPermission(String permission) {
			this.permission.SetValue(permission);
			return this.permission.GetChangedState();
		}

		public Boolean getDropSF() {
			return dropSF;
		}

		public void setDropSF() {
			this.dropSF = true;
		}
		
		
	}
}
