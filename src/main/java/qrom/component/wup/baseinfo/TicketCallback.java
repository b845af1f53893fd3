/*
 * Turns the result of a log-ticket request into a broadcast aimed at one package. The broadcast
 * carries the ticket, a response code, an environment flag, and identity fields from GuidManager
 * and BaseInfoManager.
 */
package qrom.component.wup.baseinfo;

import TRom.log.LogReportStubAndroid;

import android.content.Intent;
import android.os.Bundle;

import qrom.component.wup.apiv2.LogTicketProxy;
import qrom.component.wup.base.ContextHolder;
import qrom.component.wup.base.RunEnvType;
import qrom.component.wup.guid.GuidManager;

final class TicketCallback implements LogTicketProxy.LogTicketProxyCallback {

	TicketCallback(LogReporter owner, String actionPrefix,
			String packageName, int resId, int pid,
			Bundle extraData) {
		
		this.owner = owner;
		this.actionPrefix = actionPrefix;
		this.packageName = packageName;
		this.resId = resId;
		this.pid = pid;
		this.extraData = extraData;
	}

	@Override
	public final void onTicketCallback(RunEnvType envType, LogReportStubAndroid.GetTicketResult result) {
		// The action prefix falls back to the package name, so for a null prefix and package
		// "com.example.app" the action becomes
		// "com.example.app.qrom.intent.action.REPORT_LOG_INFO".
		String prefix = this.actionPrefix != null ? this.actionPrefix : this.packageName;
		int errorCode = result.getErrorCode();
		String ticket = "";
		// With a response present, its return code replaces the request error code, and its ticket
		// replaces the empty default only when non-null.
		if (result.getResponse() != null) {
			errorCode = result.getRetCode();
			if (result.getResponse().getSTicket() != null) {
				ticket = result.getResponse().getSTicket();
			}
		}
		// The flag is 0 only for IDC and 1 for every other environment.
		int flg = envType != RunEnvType.IDC ? 1 : 0;
		
		Intent newIntent = new Intent(new StringBuilder().append(prefix).append(".qrom.intent.action.REPORT_LOG_INFO").toString());
		newIntent.putExtra("report_resId", this.resId);
		newIntent.putExtra("report_pid", this.pid);
		newIntent.putExtra("app_ticket", ticket);
		newIntent.putExtra("log_ticket_rspcode", errorCode);
		newIntent.putExtra("env_flg", flg);
		// The extra-data key is sent only when a bundle was given.
		if (this.extraData != null) {
			newIntent.putExtra("report_extra_data", this.extraData);
		}
		newIntent.putExtra("app_guid", GuidManager.getInstance().getGuid());
		newIntent.putExtra("app_qua", BaseInfoManager.getInstance().getQua());
		newIntent.putExtra("app_romId", 0);
		newIntent.putExtra("app_lc", BaseInfoManager.getInstance().getLC());
		newIntent.putExtra("app_pkgName", this.packageName);
		// Setting the package limits delivery to receivers in that package.
		newIntent.setPackage(this.packageName);

		ContextHolder.getApplicationContextForSure().sendBroadcast(newIntent);
	}

	final LogReporter owner;
	final String actionPrefix;
	final String packageName;
	final int resId;
	final int pid;
	final Bundle extraData;
}
