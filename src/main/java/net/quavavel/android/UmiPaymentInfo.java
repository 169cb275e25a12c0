/*
 * Holds the role fields that showPayView posts. Each getter fills one form pair: grade, roleid,
 * rolename, serverid or custom. QuavavelBrowser encodes a null field as an empty value.
 */
package net.quavavel.android;

/**
 * The role a payment is for, posted with the pay page.
 */
public class UmiPaymentInfo {

	private String roleGrade;
	private String roleId;
	private String roleName;
	private String serverId;
	private String customInfo;

	public String getRoleGrade() {
		return roleGrade;
	}

	public void setRoleGrade(String roleGrade) {
		this.roleGrade = roleGrade;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getCustomInfo() {
		return customInfo;
	}

	public void setCustomInfo(String customInfo) {
		this.customInfo = customInfo;
	}
}
