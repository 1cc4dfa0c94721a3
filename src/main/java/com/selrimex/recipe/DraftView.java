package com.selrimex.recipe;

import com.selrimex.net.BaseResponse;

import java.util.List;

/**
 * One row of the drafts view (provider.ViewDraft): a recipe or blog draft, told apart by type
 * (ViewDraft.DRAFT_RECIPE or DRAFT_BLOG).
 */
public class DraftView {
	private String refId;
	private String mainPhoto;
	private int status;
	private int type;
	private String date;
	private String name;

	public String getRefId() {
		return refId;
	}

	public void setRefId(String refId) {
		this.refId = refId;
	}

	public String getMainPhoto() {
		return mainPhoto;
	}

	public void setMainPhoto(String mainPhoto) {
		this.mainPhoto = mainPhoto;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public static class DraftResponse extends BaseResponse {
		private static final long serialVersionUID = 1L;

		private List<DraftView> draft;

		public List<DraftView> getDraft() {
			return draft;
		}

		public void setDraft(List<DraftView> draft) {
			this.draft = draft;
		}
	}
}
