/*
 * Builds the request packets for the remote ID-center, account-map, user-center and member
 * services, and decodes their replies into shared singletons. Each public create method chooses a
 * service name, a function name and a parameter key. It passes a request struct from a private
 * builder to QRomWupDataBuilder.createReqUnipackage. The builders read the current login state
 * from WxInfoManager, QQOpenInfoManager or QQInfoManager, chosen by the ELoginPlatform passed in.
 * Each dispatch method turns reply bytes into a UniPacket through decodePacket, takes the reply
 * struct out by key and copies its fields into the user, location, product, member or login
 * managers, catching exceptions and printing the stack trace.
 */
package com.tencent.ai.tvs;

import SmartService.AIAcctInfo;
import SmartService.AIDeviceInfo;
import SmartService.AIPushAcctInfo;
import SmartService.AIPushDeviceInfoResp;
import SmartService.AIPushMapInfoReq;
import SmartService.AIPushMapInfoResp;
import SmartService.BindLocationReq;
import SmartService.BindLocationRsp;
import SmartService.BindPhoneNumberReq;
import SmartService.BindPhoneNumberRsp;
import SmartService.CaptchaReq;
import SmartService.CaptchaRsp;
import SmartService.GeoLocation;
import SmartService.GetBoundAcctByPushInfoResp;
import SmartService.IDCenterIdStruct;
import SmartService.IDCenterQBIdStruct;
import SmartService.IDCenterResponseHeader;
import SmartService.IDCenterTokenStruct;
import SmartService.QBIdRequest;
import SmartService.QBIdResponse;
import SmartService.QueryDeviceStatusReq;
import SmartService.QueryDeviceStatusRsp;
import SmartService.QueryLocationReq;
import SmartService.QueryLocationRsp;
import SmartService.QueryMemberStatusReq;
import SmartService.QueryMemberStatusRsp;
import SmartService.ReportInformation;
import SmartService.ReportQBGUIDReq;
import SmartService.ReportQBGUIDResp;
import SmartService.TokenVerifyRequest;
import SmartService.TokenVerifyResponse;
import SmartService.WXAuthRequest;
import SmartService.WXAuthResponse;
import SmartService.WXCombineCheckRequest;
import SmartService.WXCombineCheckResponse;
import SmartService.WXRefreshRequest;
import SmartService.WXRefreshResponse;

import android.util.Log;

import com.qq.jce.wup.UniPacket;
import com.tencent.ai.tvs.env.ELocationType;
import com.tencent.ai.tvs.env.ELoginPlatform;
import com.tencent.ai.tvs.info.CPMemberManager;
import com.tencent.ai.tvs.info.DeviceCPMemberManager;
import com.tencent.ai.tvs.info.DeviceManager;
import com.tencent.ai.tvs.info.LocManager;
import com.tencent.ai.tvs.info.LocationInfo;
import com.tencent.ai.tvs.info.LoginInfoManager;
import com.tencent.ai.tvs.info.ProductManager;
import com.tencent.ai.tvs.info.PushInfoManager;
import com.tencent.ai.tvs.info.QQInfoManager;
import com.tencent.ai.tvs.info.QQOpenInfoManager;
import com.tencent.ai.tvs.info.UserInfoManager;
import com.tencent.ai.tvs.info.WxInfoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import qrom.component.wup.QRomWupDataBuilder;

/**
 * Holds no state of its own, and every method is static, so each result depends on what earlier
 * logins and decoded replies left in the manager singletons.
 */
public class WupDataFactory {

	// ID中心
	public static UniPacket createGetQBIdUnipackage(ELoginPlatform loginPlatform) {
		// The ID-center calls all pass their request under the key stReq, and the replies are read
		// back under stRsp by the dispatch methods below.
		UniPacket reqUniPacket = QRomWupDataBuilder.createReqUnipackage("DobbyIDCenter", "getQBId", "stReq",
				createQBIdRequest(loginPlatform));
		return reqUniPacket;
	}

	/**
	 * Sends the same QBIdRequest as createGetQBIdUnipackage under another function name, so any
	 * change to createQBIdRequest reaches both calls.
	 */
	public static UniPacket createRetrieveQBIdUnipackage(ELoginPlatform loginPlatform) {
		UniPacket reqUniPacket = QRomWupDataBuilder.createReqUnipackage("DobbyIDCenter", "retrieveQBId", "stReq",
				createQBIdRequest(loginPlatform));
		return reqUniPacket;
	}

	/**
	 * Carries only the WX open id from WxInfoManager, so a WX login must already be stored for the
	 * request to identify anyone.
	 */
	public static UniPacket createCheckNeedCombineUnipackage() {
		UniPacket reqUniPacket = QRomWupDataBuilder.createReqUnipackage("DobbyIDCenter", "checkNeedCombine", "stReq",
				createWXCombineCheckRequest());
		return reqUniPacket;
	}

	/**
	 * The report request carries an id and a token only for WX or QQOpen; see
	 * createReportInformation.
	 */
	public static UniPacket createReportUnipackage(ELoginPlatform loginPlatform) {
		UniPacket reqUniPacket = QRomWupDataBuilder.createReqUnipackage("DobbyIDCenter", "report", "stReq",
				createReportInformation(loginPlatform));
		return reqUniPacket;
	}

	/**
	 * The token type and id sent depend on the platform; see createTokenVerifyRequest for the
	 * numbering.
	 */
	public static UniPacket createTokenVerifyUnipackage(ELoginPlatform loginPlatform) {
		UniPacket reqUniPacket = QRomWupDataBuilder.createReqUnipackage("DobbyIDCenter", "tokenVerify", "stReq",
				createTokenVerifyRequest(loginPlatform));
		return reqUniPacket;
	}

	/**
	 * sCode is passed through unchanged, and dispatchWXAuthResponse stores the tokens and open id
	 * from the reply, which the other WX builders then read.
	 */
	public static UniPacket createWxAuthUnipackage(String sCode) {
		UniPacket reqUniPacket = QRomWupDataBuilder.createReqUnipackage("DobbyIDCenter", "wxAuth", "stReq",
				createWXAuthRequest(sCode));
		return reqUniPacket;
	}

	/**
	 * Sends the refresh token saved by the last auth or refresh reply; dispatchWXRefreshResponse
	 * then replaces it with the one in the new reply.
	 */
	public static UniPacket createWxRefreshUnipackage() {
		UniPacket reqUniPacket = QRomWupDataBuilder.createReqUnipackage("DobbyIDCenter", "wxRefresh", "stReq",
				createWXRefreshRequest());
		return reqUniPacket;
	}

	/**
	 * The phone number goes into the request as given, with the same id and token layout as the
	 * report request.
	 */
	public static UniPacket createGetCaptchaUnipackage(ELoginPlatform loginPlatform, String sPhoneNumber) {
		UniPacket reqUniPacket = QRomWupDataBuilder.createReqUnipackage("DobbyIDCenter", "getCaptcha", "stReq",
				createCaptchaReq(loginPlatform, sPhoneNumber));
		return reqUniPacket;
	}

	/**
	 * Building this packet already records sPhoneNumber in UserInfoManager, before any reply
	 * arrives; see createBindPhoneNumberReq.
	 */
	public static UniPacket createBindPhoneNumberUnipackage(ELoginPlatform loginPlatform, String sPhoneNumber,
			String sCaptcha) {
		UniPacket reqUniPacket = QRomWupDataBuilder.createReqUnipackage("DobbyIDCenter", "bindPhoneNumber", "stReq",
				createBindPhoneNumberReq(loginPlatform, sPhoneNumber, sCaptcha));
		return reqUniPacket;
	}

	/**
	 * The account-map service takes its parameter under the key request, and its replies are read
	 * under response rather than stRsp, as dispatchReportQBGUIDRsp does.
	 */
	public static UniPacket createReportQBGUIDUnipackage(ELoginPlatform loginPlatform) {
		UniPacket reqUniPacket = QRomWupDataBuilder.createReqUnipackage("DobbyAcctMap", "reportQBGUID", "request",
				createReportQBGUIDReq(loginPlatform));
		return reqUniPacket;
	}

	/**
	 * homeInfo and companyInfo are read field by field, so neither may be null; the user-center
	 * service uses the key stReq like the ID center.
	 */
	public static UniPacket createBindLocationUnipackage(ELoginPlatform loginPlatform, LocationInfo homeInfo,
			LocationInfo companyInfo) {

		UniPacket reqUniPacket = QRomWupDataBuilder.createReqUnipackage("DobbyUserCenter", "bindLocation", "stReq",
				createBindLocationReq(loginPlatform, homeInfo, companyInfo));

		return reqUniPacket;
	}

	public static UniPacket createQueryLocationUnipackage(ELoginPlatform loginPlatform) {

		UniPacket reqUniPacket = QRomWupDataBuilder.createReqUnipackage("DobbyUserCenter", "queryLocation", "stReq",
				createQueryLocationReq(loginPlatform));

		return reqUniPacket;
	}

	/**
	 * The set, extended set, delete and bound-account calls all send an identical
	 * AIPushMapInfoReq, so only the function name tells the service which operation to run.
	 */
	public static UniPacket createSetPushMapInfoExUnipackage(ELoginPlatform loginPlatform, PushInfoManager pushInfo,
			DeviceManager deviceInfo) {
		UniPacket reqUniPacket = QRomWupDataBuilder.createReqUnipackage("DobbyAcctMap", "setPushMapInfoEx", "request",
				createAIPushMapInfoReq(loginPlatform, pushInfo, deviceInfo));
		return reqUniPacket;
	}

	public static UniPacket createSetPushMapInfoUnipackage(ELoginPlatform loginPlatform, PushInfoManager pushInfo,
			DeviceManager deviceInfo) {
		UniPacket reqUniPacket = QRomWupDataBuilder.createReqUnipackage("DobbyAcctMap", "setPushMapInfo", "request",
				createAIPushMapInfoReq(loginPlatform, pushInfo, deviceInfo));
		return reqUniPacket;
	}

	public static UniPacket createDelPushMapInfoUnipackage(ELoginPlatform loginPlatform, PushInfoManager pushInfo,
			DeviceManager deviceInfo) {
		UniPacket reqUniPacket = QRomWupDataBuilder.createReqUnipackage("DobbyAcctMap", "delPushMapInfo", "request",
				createAIPushMapInfoReq(loginPlatform, pushInfo, deviceInfo));
		return reqUniPacket;
	}

	/**
	 * createAIPushAcctInfo handles only WX and QQOpen; the reply is stored by
	 * dispatchAIPushDeviceInfoResp.
	 */
	public static UniPacket createGetPushDeviceInfo(ELoginPlatform loginPlatform) {
		UniPacket reqUniPacket = QRomWupDataBuilder.createReqUnipackage("DobbyAcctMap", "getPushDeviceInfo", "request",
				createAIPushAcctInfo(loginPlatform));
		return reqUniPacket;
	}

	/**
	 * The reply to this call is a GetBoundAcctByPushInfoResp, decoded by
	 * dispatchGetBoundAcctByPushInfoResp, which keeps the bound account in ProductManager.
	 */
	public static UniPacket createGetBoundAcctByPushInfo(ELoginPlatform loginPlatform, PushInfoManager pushInfo,
			DeviceManager deviceInfo) {
		UniPacket reqUniPacket = QRomWupDataBuilder.createReqUnipackage("DobbyAcctMap", "getBoundAcctByPushInfo",
				"request", createAIPushMapInfoReq(loginPlatform, pushInfo, deviceInfo));
		return reqUniPacket;
	}

	/**
	 * The member service receives the account token, the tvsID and the device dsn; see
	 * createQueryMemberStatusReq for how the app key is taken from productId.
	 */
	public static UniPacket createQueryMemberStatusPackage(ELoginPlatform loginPlatform, DeviceManager deviceInfo) {
		UniPacket reqUniPacket = QRomWupDataBuilder.createReqUnipackage("DobbyCPMember", "getMemberStatus", "stReq",
				createQueryMemberStatusReq(loginPlatform, deviceInfo));
		return reqUniPacket;
	}

	/**
	 * Built like the member status request, with the same account and device fields, for a
	 * different function on the same service.
	 */
	public static UniPacket createQueryDeviceStatusReqPackage(ELoginPlatform loginPlatform, DeviceManager deviceInfo) {
		UniPacket reqUniPacket = QRomWupDataBuilder.createReqUnipackage("DobbyCPMember", "getDeviceStatus", "stReq",
				createQueryDeviceStatusReq(loginPlatform, deviceInfo));
		return reqUniPacket;
	}

	/**
	 * Fills the id, the token map and the signature from the login manager for the platform. The
	 * id type and the token-map key differ per platform: WX uses 2 and 2, QQOpen 4 and 7, QQ 1 and
	 * 4, and each map key equals the iTokenType that createTokenVerifyRequest sends for the same
	 * platform. Only these three platforms assign loginManager, and the signature read after the
	 * branch needs it, so callers must pass one of them.
	 */
	private static QBIdRequest createQBIdRequest(ELoginPlatform loginPlatform) {
		QBIdRequest request = new QBIdRequest();
		IDCenterIdStruct stId = new IDCenterIdStruct();
		Map<Integer, IDCenterTokenStruct> mapTokens = new HashMap<>();
		IDCenterTokenStruct stToken = new IDCenterTokenStruct();

		LoginInfoManager loginManager = null;
		if (ELoginPlatform.WX == loginPlatform) {
			loginManager = WxInfoManager.getInstance();
			stId.sId = loginManager.openID;
			stId.eType = 2;
			stToken.sToken = loginManager.accessToken;
			stToken.sAppID = loginManager.appId;
			stToken.sOpenID = loginManager.openID;
			mapTokens.put(2, stToken);

		} else if (ELoginPlatform.QQOpen == loginPlatform) {
			loginManager = QQOpenInfoManager.getInstance();
			stId.sId = loginManager.openID;
			stId.eType = 4;
			stToken.sToken = loginManager.accessToken;
			stToken.sAppID = loginManager.appId;
			stToken.sOpenID = loginManager.openID;
			mapTokens.put(7, stToken);
		} else if (ELoginPlatform.QQ == loginPlatform) {
			loginManager = QQInfoManager.getInstance();
			// For QQ the id is the stored account rather than the open id, while the token struct
			// still carries openID.
			stId.sId = QQInfoManager.getInstance().account;
			stId.eType = 1;
			stToken.sToken = loginManager.accessToken;
			stToken.sAppID = loginManager.appId;
			stToken.sOpenID = loginManager.openID;
			mapTokens.put(4, stToken);
		}

		request.stId = stId;
		request.mapTokens = mapTokens;
		request.sSignature = loginManager.signature;
		// The push id and its extra always come from WxInfoManager, whichever platform is logging
		// in.
		request.strPushId = WxInfoManager.getInstance().pushId;
		request.strPushIdExtra = WxInfoManager.getInstance().pushIdExtra;
		return request;
	}

	private static WXCombineCheckRequest createWXCombineCheckRequest() {
		WXCombineCheckRequest request = new WXCombineCheckRequest();
		request.sOpenid = WxInfoManager.getInstance().openID;
		return request;
	}

	/**
	 * Uses the same id and token layout as createQBIdRequest for WX and QQOpen. For any other
	 * platform stId keeps its default values and the token map stays empty, since nothing after
	 * the branch reads loginManager.
	 */
	private static ReportInformation createReportInformation(ELoginPlatform loginPlatform) {
		ReportInformation request = new ReportInformation();
		IDCenterIdStruct stId = new IDCenterIdStruct();
		Map<Integer, IDCenterTokenStruct> mapTokens = new HashMap<>();
		IDCenterTokenStruct stToken = new IDCenterTokenStruct();

		LoginInfoManager loginManager = null;
		if (ELoginPlatform.WX == loginPlatform) {
			loginManager = WxInfoManager.getInstance();
			stId.sId = loginManager.openID;
			stId.eType = 2;
			stToken.sToken = loginManager.accessToken;
			stToken.sAppID = loginManager.appId;
			stToken.sOpenID = loginManager.openID;
			mapTokens.put(2, stToken);

		} else if (ELoginPlatform.QQOpen == loginPlatform) {
			loginManager = QQOpenInfoManager.getInstance();
			stId.sId = loginManager.openID;
			stId.eType = 4;
			stToken.sToken = loginManager.accessToken;
			stToken.sAppID = loginManager.appId;
			stToken.sOpenID = loginManager.openID;
			mapTokens.put(7, stToken);
		}

		request.stId = stId;
		request.mapTokens = mapTokens;
		return request;
	}

	/**
	 * iTokenType takes the same number used as the token-map key in the other ID-center requests
	 * (WX 2, QQOpen 7, QQ 4). For any other platform the request keeps its default field values.
	 */
	private static TokenVerifyRequest createTokenVerifyRequest(ELoginPlatform loginPlatform) {
		TokenVerifyRequest request = new TokenVerifyRequest();
		if (ELoginPlatform.WX == loginPlatform) {
			LoginInfoManager loginManager = WxInfoManager.getInstance();
			request.iTokenType = 2;
			request.sAppID = loginManager.appId;
			request.sId = loginManager.openID;
			request.sToken = loginManager.accessToken;
		} else if (ELoginPlatform.QQOpen == loginPlatform) {
			LoginInfoManager loginManager = QQOpenInfoManager.getInstance();
			request.iTokenType = 7;
			request.sAppID = loginManager.appId;
			request.sId = loginManager.openID;
			request.sToken = loginManager.accessToken;
		} else if (ELoginPlatform.QQ == loginPlatform) {
			LoginInfoManager loginManager = QQInfoManager.getInstance();
			request.iTokenType = 4;
			request.sAppID = loginManager.appId;
			request.sId = QQInfoManager.getInstance().account;
			request.sToken = loginManager.accessToken;
		}
		return request;
	}

	/**
	 * Pairs the WX app id with the code received from the caller.
	 */
	private static WXAuthRequest createWXAuthRequest(String sCode) {
		WXAuthRequest request = new WXAuthRequest();
		request.sAppID = WxInfoManager.getInstance().appId;
		request.sCode = sCode;
		return request;
	}

	/**
	 * Reads the refresh token stored by dispatchWXAuthResponse or dispatchWXRefreshResponse.
	 */
	private static WXRefreshRequest createWXRefreshRequest() {
		WXRefreshRequest request = new WXRefreshRequest();
		request.sAppID = WxInfoManager.getInstance().appId;
		request.sRefreshToken = WxInfoManager.getInstance().refreshToken;
		return request;
	}

	/**
	 * As in createReportInformation, only WX and QQOpen fill the id and tokens, and the phone
	 * number is copied without checks.
	 */
	private static CaptchaReq createCaptchaReq(ELoginPlatform loginPlatform, String sPhoneNumber) {
		CaptchaReq request = new CaptchaReq();
		IDCenterIdStruct stId = new IDCenterIdStruct();
		Map<Integer, IDCenterTokenStruct> mapTokens = new HashMap<>();
		IDCenterTokenStruct stToken = new IDCenterTokenStruct();

		if (ELoginPlatform.WX == loginPlatform) {
			LoginInfoManager loginManager = WxInfoManager.getInstance();
			stId.sId = loginManager.openID;
			stId.eType = 2;
			stToken.sToken = loginManager.accessToken;
			stToken.sAppID = loginManager.appId;
			stToken.sOpenID = loginManager.openID;
			mapTokens.put(2, stToken);
		} else if (ELoginPlatform.QQOpen == loginPlatform) {
			LoginInfoManager loginManager = QQOpenInfoManager.getInstance();
			stId.sId = loginManager.openID;
			stId.eType = 4;
			stToken.sToken = loginManager.accessToken;
			stToken.sAppID = loginManager.appId;
			stToken.sOpenID = loginManager.openID;
			mapTokens.put(7, stToken);
		}

		request.stId = stId;
		request.mapTokens = mapTokens;
		request.sPhoneNumber = sPhoneNumber;
		return request;
	}

	/**
	 * Same id and token layout as createCaptchaReq, plus the captcha the caller passes in.
	 */
	private static BindPhoneNumberReq createBindPhoneNumberReq(ELoginPlatform loginPlatform, String sPhoneNumber,
			String sCaptcha) {
		BindPhoneNumberReq request = new BindPhoneNumberReq();
		IDCenterIdStruct stId = new IDCenterIdStruct();
		Map<Integer, IDCenterTokenStruct> mapTokens = new HashMap<>();
		IDCenterTokenStruct stToken = new IDCenterTokenStruct();

		if (ELoginPlatform.WX == loginPlatform) {
			LoginInfoManager loginManager = WxInfoManager.getInstance();
			stId.sId = loginManager.openID;
			stId.eType = 2;
			stToken.sToken = loginManager.accessToken;
			stToken.sAppID = loginManager.appId;
			stToken.sOpenID = loginManager.openID;
			mapTokens.put(2, stToken);
		} else if (ELoginPlatform.QQOpen == loginPlatform) {
			LoginInfoManager loginManager = QQOpenInfoManager.getInstance();
			stId.sId = loginManager.openID;
			stId.eType = 4;
			stToken.sToken = loginManager.accessToken;
			stToken.sAppID = loginManager.appId;
			stToken.sOpenID = loginManager.openID;
			mapTokens.put(7, stToken);
		}

		request.stId = stId;
		request.mapTokens = mapTokens;
		request.sCaptcha = sCaptcha;
		request.sPhoneNumber = sPhoneNumber;

		// Stores the number in the shared user info as soon as the request is built, before the
		// server answers; dispatchQBIdResponse later overwrites it with the number the server
		// returns.
		UserInfoManager.getInstance().phoneNumber = sPhoneNumber;

		return request;
	}

	/**
	 * Account-map requests number the platforms differently from the ID center: eAcctType is 3 for
	 * WX, 2 for QQOpen and 1 for QQ. The account id is always the open id, even for QQ, and the
	 * GUID sent is the qbGuid held by the chosen login manager.
	 */
	private static ReportQBGUIDReq createReportQBGUIDReq(ELoginPlatform loginPlatform) {
		ReportQBGUIDReq request = new ReportQBGUIDReq();

		AIAcctInfo info = new AIAcctInfo();

		LoginInfoManager loginManager = null;
		if (loginPlatform == ELoginPlatform.WX) {
			loginManager = WxInfoManager.getInstance();
			info.eAcctType = 3;
		} else if (loginPlatform == ELoginPlatform.QQOpen) {
			loginManager = QQOpenInfoManager.getInstance();
			info.eAcctType = 2;
		} else if (loginPlatform == ELoginPlatform.QQ) {
			loginManager = QQInfoManager.getInstance();
			info.eAcctType = 1;
		}
		info.strAcctAppId = loginManager.appId;
		info.strAcctId = loginManager.openID;

		request.acctInfo = info;
		request.qbGUID = loginManager.qbGuid;
		return request;
	}

	/**
	 * Copies both locations into GeoLocation structs, with latitube mapping to sLatitude and
	 * longitube to sLongitude. Only WX (eAcctType 3) and QQOpen (2) set loginManager, and its
	 * tvsID, stored by dispatchQBIdResponse, names the user on the server.
	 */
	private static BindLocationReq createBindLocationReq(ELoginPlatform loginPlatform, LocationInfo homeInfo,
			LocationInfo companyInfo) {
		BindLocationReq request = new BindLocationReq();
		GeoLocation home = new GeoLocation();
		GeoLocation company = new GeoLocation();

		home.sAddr = homeInfo.addr;
		home.sLatitude = homeInfo.latitube;
		home.sLongitude = homeInfo.longitube;

		home.sName = homeInfo.name;
		home.sCabAddr = homeInfo.cabAddr;
		home.sCabLatitude = homeInfo.cabLatitube;
		home.sCabLongitude = homeInfo.cabLongitube;
		home.sCabName = homeInfo.cabName;

		company.sAddr = companyInfo.addr;
		company.sLatitude = companyInfo.latitube;
		company.sLongitude = companyInfo.longitube;

		company.sName = companyInfo.name;
		company.sCabAddr = companyInfo.cabAddr;
		company.sCabLatitude = companyInfo.cabLatitube;
		company.sCabLongitude = companyInfo.cabLongitube;
		company.sCabName = companyInfo.cabName;

		LoginInfoManager loginManager = null;
		if (loginPlatform == ELoginPlatform.WX) {
			loginManager = WxInfoManager.getInstance();
			request.eAcctType = 3;
		} else if (loginPlatform == ELoginPlatform.QQOpen) {
			loginManager = QQOpenInfoManager.getInstance();
			request.eAcctType = 2;
		}
		request.sQBId = loginManager.tvsID;
		request.stHomeLocation = home;
		request.stCompanyLocation = company;

		return request;
	}

	/**
	 * Sends only the account type and tvsID; dispatchQueryLocationRsp copies the reply into
	 * LocManager.
	 */
	private static QueryLocationReq createQueryLocationReq(ELoginPlatform loginPlatform) {
		QueryLocationReq request = new QueryLocationReq();

		LoginInfoManager loginManager = null;
		if (loginPlatform == ELoginPlatform.WX) {
			loginManager = WxInfoManager.getInstance();
			request.eAcctType = 3;
		} else if (loginPlatform == ELoginPlatform.QQOpen) {
			loginManager = QQOpenInfoManager.getInstance();
			request.eAcctType = 2;
		}
		request.sQBId = loginManager.tvsID;

		return request;
	}

	/**
	 * Combines three sources: the account from the login manager (eAcctType 3 for WX, 2 for
	 * QQOpen), the push id from pushInfo, and a full device description from deviceInfo.
	 * ePlatformType is fixed at 1 for every call. The four push-map packets share this request, so
	 * a field added here reaches set, extended set, delete and bound-account lookup alike.
	 */
	private static AIPushMapInfoReq createAIPushMapInfoReq(ELoginPlatform loginPlatform, PushInfoManager pushInfo,
			DeviceManager deviceInfo) {
		AIPushMapInfoReq request = new AIPushMapInfoReq();
		LoginInfoManager loginManager = null;
		if (loginPlatform == ELoginPlatform.WX) {
			loginManager = WxInfoManager.getInstance();
			request.eAcctType = 3;
		} else if (loginPlatform == ELoginPlatform.QQOpen) {
			loginManager = QQOpenInfoManager.getInstance();
			request.eAcctType = 2;
		}
		request.strAcctId = loginManager.openID;
		request.strAcctAppId = loginManager.appId;
		request.ePlatformType = 1;

		// The device guid is sent twice, once at the top level and once inside devInfo below.
		request.strGuid = deviceInfo.guid;

		request.eIdType = pushInfo.idType;
		request.strId = pushInfo.id;
		request.strIdExtra = pushInfo.idExtra;

		AIDeviceInfo devInfo = new AIDeviceInfo();

		devInfo.strQua = deviceInfo.qua;
		devInfo.strIMEI = deviceInfo.imei;
		devInfo.strLC = deviceInfo.lc;
		devInfo.strMAC = deviceInfo.mac;
		devInfo.strQIMEI = deviceInfo.qimei;
		devInfo.enrollTime = deviceInfo.enrollTime;
		devInfo.bindTime = deviceInfo.bindTime;
		devInfo.strGuid = deviceInfo.guid;
		devInfo.strDeviceName = deviceInfo.deviceName;
		devInfo.strDeviceOEMUrl = deviceInfo.deviceOEMUrl;
		devInfo.strDeviceOEM = deviceInfo.deviceOEM;
		devInfo.strDeviceType = deviceInfo.deviceType;
		devInfo.strDeviceSerial = deviceInfo.deviceSerial;
		devInfo.strDeviceId = deviceInfo.deviceId;
		devInfo.strDeviceMark = deviceInfo.deviceMark;
		devInfo.strProductID = deviceInfo.productId;
		devInfo.strDSN = deviceInfo.dsn;

		// Logs each device field at verbose level before devInfo is attached to the request.
		Log.v("AIDeviceInfo",
				"qua=" + devInfo.strQua + ",imei=" + devInfo.strIMEI + ",lc=" + devInfo.strLC + ",mac="
						+ devInfo.strMAC + ",qimei=" + devInfo.strQIMEI + "enrollTime=" + devInfo.enrollTime
						+ ",bindTime=" + devInfo.bindTime + ",strGuid=" + devInfo.strGuid + ",strDeviceName="
						+ devInfo.strDeviceName + ",strDeviceOEMUrl=" + devInfo.strDeviceOEMUrl + "strDeviceOEM="
						+ devInfo.strDeviceOEM + ",strDeviceType=" + devInfo.strDeviceType + ",strDeviceSerial="
						+ devInfo.strDeviceSerial + ",strDeviceId=" + devInfo.strDeviceId + ",strDeviceMark="
						+ devInfo.strDeviceMark + "proudctID=" + devInfo.strProductID + ",dsn=" + devInfo.strDSN);

		request.devInfo = devInfo;

		return request;
	}

	/**
	 * Identifies only the account, WX as 3 or QQOpen as 2, for the push device lookup whose reply
	 * fills ProductManager.pushDeviceInfos.
	 */
	private static AIPushAcctInfo createAIPushAcctInfo(ELoginPlatform loginPlatform) {

		AIPushAcctInfo pushAcctInfo = new AIPushAcctInfo();

		LoginInfoManager loginManager = null;

		if (loginPlatform == ELoginPlatform.WX) {
			loginManager = WxInfoManager.getInstance();
			pushAcctInfo.eAcctType = 3;
		} else if (loginPlatform == ELoginPlatform.QQOpen) {
			loginManager = QQOpenInfoManager.getInstance();
			pushAcctInfo.eAcctType = 2;
		}
		pushAcctInfo.strAcctId = loginManager.openID;
		pushAcctInfo.strAcctAppId = loginManager.appId;
		return pushAcctInfo;

	}

	/**
	 * eMemberType is fixed at 1. The account fields come from the login manager for WX (3), QQOpen
	 * (2) or QQ (1), and the device id sent is the dsn rather than the guid.
	 */
	private static QueryMemberStatusReq createQueryMemberStatusReq(ELoginPlatform loginPlatform,
			DeviceManager deviceManager) {
		QueryMemberStatusReq request = new QueryMemberStatusReq();

		LoginInfoManager loginManager = null;
		request.eMemberType = 1;

		if (loginPlatform == ELoginPlatform.WX) {
			request.eAcctType = 3;
			loginManager = WxInfoManager.getInstance();
		} else if (loginPlatform == ELoginPlatform.QQOpen) {
			request.eAcctType = 2;
			loginManager = QQOpenInfoManager.getInstance();
		} else if (loginPlatform == ELoginPlatform.QQ) {
			request.eAcctType = 1;
			loginManager = QQInfoManager.getInstance();
		}

		request.sAcctAppId = loginManager.appId;
		request.sAcctOpenId = loginManager.openID;
		request.sAcctToken = loginManager.accessToken;
		request.sQBId = loginManager.tvsID;

		request.sDevId = deviceManager.dsn;
		// The app key is the part of productId before the first colon: "abc:123" splits to ["abc",
		// "123"] and sAppKey becomes "abc", while a productId without a colon is sent whole.
		// String.split never returns null, but productId itself must not be null.
		String [] strAppKeys = deviceManager.productId.split(":");
		if(strAppKeys != null && strAppKeys.length > 0){
			request.sAppKey = strAppKeys[0];
		}
		
		return request;
	}

	/**
	 * Fills the same fields in the same way as createQueryMemberStatusReq, so a change to one
	 * usually belongs in both.
	 */
	private static QueryDeviceStatusReq createQueryDeviceStatusReq(ELoginPlatform loginPlatform,
			DeviceManager deviceManager) {
		QueryDeviceStatusReq request = new QueryDeviceStatusReq();

		LoginInfoManager loginManager = null;
		request.eMemberType = 1;

		if (loginPlatform == ELoginPlatform.WX) {
			request.eAcctType = 3;
			loginManager = WxInfoManager.getInstance();
		} else if (loginPlatform == ELoginPlatform.QQOpen) {
			request.eAcctType = 2;
			loginManager = QQOpenInfoManager.getInstance();
		} else if (loginPlatform == ELoginPlatform.QQ) {
			request.eAcctType = 1;
			loginManager = QQInfoManager.getInstance();
		}

		request.sAcctAppId = loginManager.appId;
		request.sAcctOpenId = loginManager.openID;
		request.sAcctToken = loginManager.accessToken;
		request.sQBId = loginManager.tvsID;

		request.sDevId = deviceManager.dsn;
		String [] strAppKeys = deviceManager.productId.split(":");
		if(strAppKeys != null && strAppKeys.length > 0){
			request.sAppKey = strAppKeys[0];
		}
		
		return request;
	}

	/**
	 * idType has its own numbering: 0 stores into WxInfoManager, 1 into QQOpenInfoManager and 2
	 * into QQInfoManager. The user info JSON is parsed first. A missing key makes getString or
	 * getInt throw, and the inner catch absorbs it, so the fields after that key stay unchanged
	 * while idType, the phone number and the QB id are still saved.
	 */
	public static void dispatchQBIdResponse(byte[] response, int idType) {
		try {
			UniPacket rsp = decodePacket(response);
			QBIdResponse wxIdResponse = (QBIdResponse) rsp.get("stRsp");
			IDCenterResponseHeader responseHeader = wxIdResponse.stRspHeader;
			IDCenterQBIdStruct qbIdStruct = wxIdResponse.stQBId;
			int idState = wxIdResponse.iIdState;
			String phoneNumber = wxIdResponse.sPhoneNumber;
			// qbIdStruct is dereferenced before the JSON check, so a reply without stQBId throws
			// here and the outer catch skips every later step.
			String userInfo = qbIdStruct.sIdInfo;
			// 解析用户信息json
			if (userInfo != null && !userInfo.equals("")) {
				try {
					JSONObject mJSONObject = null;
					mJSONObject = new JSONObject(userInfo);
					if (mJSONObject != null && !mJSONObject.equals("")) {
						UserInfoManager.getInstance().headImgUrl = mJSONObject.getString("headimgurl");
						UserInfoManager.getInstance().nickName = mJSONObject.getString("nickname");
						UserInfoManager.getInstance().sex = mJSONObject.getInt("sex");
						UserInfoManager.getInstance().unionId = mJSONObject.getString("unionid");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			//保存用户状态
			UserInfoManager.getInstance().idType = idType;
			UserInfoManager.getInstance().phoneNumber = phoneNumber;
			
			//保存qbid等信息
			if (idType == 0) {
				WxInfoManager.getInstance().tvsID = qbIdStruct.sQBId;
				WxInfoManager.getInstance().idCenterCode = responseHeader.iCode;
			} else if (1 == idType) {
				QQOpenInfoManager.getInstance().tvsID = qbIdStruct.sQBId;
				QQOpenInfoManager.getInstance().idCenterCode = responseHeader.iCode;
			} else if (2 == idType) {
				QQInfoManager.getInstance().tvsID = qbIdStruct.sQBId;
				QQInfoManager.getInstance().idCenterCode = responseHeader.iCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void dispatchWXCombineCheckResponse(byte[] response) {
		try {
			UniPacket rsp = decodePacket(response);
			WXCombineCheckResponse wxCombineCheckResponse = (WXCombineCheckResponse) rsp.get("stRsp");
			int iState = wxCombineCheckResponse.iState;
			String sQQ = wxCombineCheckResponse.sQQ;
			IDCenterResponseHeader idResponseHeader = wxCombineCheckResponse.stRspHeader;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the header iCode for the platform named by idType, with 0, 1 and 2 as in
	 * dispatchQBIdResponse. Only the QQOpen and QQ managers also receive tokenOk.
	 */
	public static void dispatchTokenVerifyResponse(byte[] response, int idType) {
		try {
			UniPacket rsp = decodePacket(response);
			TokenVerifyResponse wxTokenVerifyResponse = (TokenVerifyResponse) rsp.get("stRsp");
			int iTokenOk = wxTokenVerifyResponse.iTokenOk;
			IDCenterResponseHeader idResponseHeader = wxTokenVerifyResponse.stRspHeader;
			int iErrCode = idResponseHeader.retCode;
			String strMsg = idResponseHeader.sErrMessage;

			if (idType == 0) {
				WxInfoManager.getInstance().idCenterCode = idResponseHeader.iCode;
			} else if (1 == idType) {
				QQOpenInfoManager.getInstance().idCenterCode = idResponseHeader.iCode;
				QQOpenInfoManager.getInstance().tokenOk = wxTokenVerifyResponse.iTokenOk;
			} else if (2 == idType) {
				QQInfoManager.getInstance().idCenterCode = idResponseHeader.iCode;
				QQInfoManager.getInstance().tokenOk = wxTokenVerifyResponse.iTokenOk;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Overwrites the WX access token, open id, refresh token and expiry from the reply, then the
	 * header code. If the reply struct is missing, the first assignment throws and nothing is
	 * stored; a missing header leaves the tokens saved but idCenterCode unchanged.
	 */
	public static void dispatchWXAuthResponse(byte[] response) {
		try {
			UniPacket rsp = decodePacket(response);
			WXAuthResponse wxAuthResponse = (WXAuthResponse) rsp.get("stRsp");
			WxInfoManager.getInstance().accessToken = wxAuthResponse.sAccessToken;
			WxInfoManager.getInstance().openID = wxAuthResponse.sOpenID;
			WxInfoManager.getInstance().refreshToken = wxAuthResponse.sRefreshToken;
			WxInfoManager.getInstance().expireTime = wxAuthResponse.iExpire;
			IDCenterResponseHeader idResponseHeader = wxAuthResponse.stRspHeader;
			WxInfoManager.getInstance().idCenterCode = idResponseHeader.iCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores in the same order as dispatchWXAuthResponse, so the next createWxRefreshUnipackage
	 * sends the refresh token from this reply.
	 */
	public static void dispatchWXRefreshResponse(byte[] response) {
		try {
			UniPacket rsp = decodePacket(response);
			WXRefreshResponse wxRefreshResponse = (WXRefreshResponse) rsp.get("stRsp");
			WxInfoManager.getInstance().accessToken = wxRefreshResponse.sAccessToken;
			WxInfoManager.getInstance().openID = wxRefreshResponse.sOpenID;
			WxInfoManager.getInstance().refreshToken = wxRefreshResponse.sRefreshToken;
			WxInfoManager.getInstance().expireTime = wxRefreshResponse.iExpire;
			IDCenterResponseHeader idResponseHeader = wxRefreshResponse.stRspHeader;
			WxInfoManager.getInstance().idCenterCode = idResponseHeader.iCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the header iCode, or -1 when decoding or reading the reply fails.
	 */
	public static int dispatchCaptchaRsp(byte[] response) {
		int iCode = -1;
		try {
			UniPacket rsp = decodePacket(response);
			CaptchaRsp captchaRsp = (CaptchaRsp) rsp.get("stRsp");
			IDCenterResponseHeader idResponseHeader = captchaRsp.stRspHeader;
			iCode = idResponseHeader.iCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iCode;
	}

	/**
	 * Returns iBindOK, or -1 when the packet could not be decoded or held no stRsp struct.
	 */
	public static int dispatchBindPhoneNumberRsp(byte[] response) {
		BindPhoneNumberRsp bindPhoneNumberRsp = null;
		try {
			UniPacket rsp = decodePacket(response);
			bindPhoneNumberRsp = (BindPhoneNumberRsp) rsp.get("stRsp");
			IDCenterResponseHeader idResponseHeader = bindPhoneNumberRsp.stRspHeader;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bindPhoneNumberRsp == null ? -1 : bindPhoneNumberRsp.iBindOK;
	}

	/**
	 * The account-map reply is read under the key response; -1 means no struct was found,
	 * otherwise the server's retCode is returned.
	 */
	public static int dispatchReportQBGUIDRsp(byte[] response) {
		ReportQBGUIDResp reportQBGUIDRsp = null;
		try {
			UniPacket rsp = decodePacket(response);
			reportQBGUIDRsp = (ReportQBGUIDResp) rsp.get("response");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reportQBGUIDRsp == null ? -1 : reportQBGUIDRsp.retCode;
	}

	// 反序列化
	public static int dispatchBindLocationRsp(byte[] response) {
		// Returns iBindOK, or 0 when nothing could be decoded, where the other dispatch methods
		// return -1 for that case.
		BindLocationRsp rlt = null;

		try {
			UniPacket rsp = decodePacket(response);

			rlt = (BindLocationRsp) rsp.get("stRsp");

			int iCode = rlt.iCode;
			String sErrMsg = rlt.sErrMsg;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return rlt == null ? 0 : rlt.iBindOK;
	}

	// 反序列化
	public static int dispatchQueryLocationRsp(byte[] response) {
		// iCode is set before the lists are read, so it is returned even if copying later throws.
		// Only the first entry of each list is used, copied into the LocManager entry for HOME or
		// COMPANY; a null or empty list leaves that stored location as it was.
		int iCode = -1;
		try {
			UniPacket rsp = decodePacket(response);

			QueryLocationRsp rlt = (QueryLocationRsp) rsp.get("stRsp");
			iCode = rlt.iCode;
			String sErrMsg = rlt.sErrMsg;
			ArrayList<GeoLocation> home = rlt.vHomeLocation;
			ArrayList<GeoLocation> company = rlt.vCompanyLocation;

			if (home != null && home.size() > 0) {
				GeoLocation vHomeLocation = home.get(0);

				LocManager.getInstance().getLocation(ELocationType.HOME).addr = vHomeLocation.sAddr;
				LocManager.getInstance().getLocation(ELocationType.HOME).latitube = vHomeLocation.sLatitude;
				LocManager.getInstance().getLocation(ELocationType.HOME).longitube = vHomeLocation.sLongitude;

				LocManager.getInstance().getLocation(ELocationType.HOME).name = vHomeLocation.sName;
				LocManager.getInstance().getLocation(ELocationType.HOME).cabAddr = vHomeLocation.sCabAddr;
				LocManager.getInstance().getLocation(ELocationType.HOME).cabLatitube = vHomeLocation.sCabLatitude;
				LocManager.getInstance().getLocation(ELocationType.HOME).cabLongitube = vHomeLocation.sCabLongitude;
				LocManager.getInstance().getLocation(ELocationType.HOME).cabName = vHomeLocation.sCabName;
			}

			if (company != null && company.size() > 0) {
				GeoLocation vCompanyLocation = company.get(0);

				LocManager.getInstance().getLocation(ELocationType.COMPANY).addr = vCompanyLocation.sAddr;
				LocManager.getInstance().getLocation(ELocationType.COMPANY).latitube = vCompanyLocation.sLatitude;
				LocManager.getInstance().getLocation(ELocationType.COMPANY).longitube = vCompanyLocation.sLongitude;

				LocManager.getInstance().getLocation(ELocationType.COMPANY).name = vCompanyLocation.sName;
				LocManager.getInstance().getLocation(ELocationType.COMPANY).cabAddr = vCompanyLocation.sCabAddr;
				LocManager.getInstance().getLocation(ELocationType.COMPANY).cabLatitube = vCompanyLocation.sCabLatitude;
				LocManager.getInstance().getLocation(ELocationType.COMPANY).cabLongitube = vCompanyLocation.sCabLongitude;
				LocManager.getInstance().getLocation(ELocationType.COMPANY).cabName = vCompanyLocation.sCabName;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return iCode;
	}

	/**
	 * Reads an AIPushMapInfoResp under response and returns its retCode, or -1 when that fails;
	 * nothing is stored.
	 */
	public static int dispatchAIPushMapInfoResp(byte[] response) {
		int iCode = -1;
		try {
			UniPacket rsp = decodePacket(response);

			AIPushMapInfoResp stRsp = (AIPushMapInfoResp) rsp.get("response");
			iCode = stRsp.retCode;
			String msg = stRsp.errMsg;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return iCode;
	}

	/**
	 * Replaces ProductManager.pushDeviceInfos with the reply's list after retCode is read, so a
	 * failed decode leaves the previous list in place and returns -1.
	 */
	public static int dispatchAIPushDeviceInfoResp(byte[] response) {
		int iCode = -1;
		try {
			UniPacket rsp = decodePacket(response);
			AIPushDeviceInfoResp stRsp = (AIPushDeviceInfoResp) rsp.get("response");
			iCode = stRsp.retCode;
			String msg = stRsp.errMsg;
			ProductManager.getInstance().pushDeviceInfos = stRsp.devInfoList;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return iCode;
	}

	/**
	 * Works like dispatchAIPushDeviceInfoResp, but stores the bound account in
	 * ProductManager.aiAcctInfo.
	 */
	public static int dispatchGetBoundAcctByPushInfoResp(byte[] response) {
		int iCode = -1;
		try {
			UniPacket rsp = decodePacket(response);
			GetBoundAcctByPushInfoResp stRsp = (GetBoundAcctByPushInfoResp) rsp.get("response");

			iCode = stRsp.retCode;
			String msg = stRsp.errMsg;
			ProductManager.getInstance().aiAcctInfo = stRsp.acctInfo;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return iCode;
	}

	/**
	 * The singleton is fetched before decoding. A reply that decodes stores vip, start and expiry
	 * times and then returns its own iCode, while a failed decode returns -1 and leaves
	 * CPMemberManager untouched.
	 */
	public static int dispatchQueryMemberStatusRsp(byte[] response) {
		int iCode = -1;
		CPMemberManager info = CPMemberManager.getInstance();
		try {
			UniPacket rsp = decodePacket(response);

			QueryMemberStatusRsp stRsp = (QueryMemberStatusRsp) rsp.get("stRsp");

			info.vip = stRsp.iVIP;
			info.startTime = stRsp.sStartTime;
			info.expireTime = stRsp.sExpireTime;
			iCode = stRsp.iCode;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return iCode;
	}

	/**
	 * Stores status, amount and amount unit in DeviceCPMemberManager in the same way, returning -1
	 * when the reply cannot be read.
	 */
	public static int dispatchQueryDeviceStatusRsp(byte[] response) {
		int iCode = -1;
		DeviceCPMemberManager info = DeviceCPMemberManager.getInstance();
		try {
			UniPacket rsp = decodePacket(response);

			QueryDeviceStatusRsp stRsp = (QueryDeviceStatusRsp) rsp.get("stRsp");

			info.deviceStatus = stRsp.iStatus;
			info.deviceAmt = stRsp.iAmt;
			info.deviceAmtUnit = stRsp.eAmtUnit;

			iCode = stRsp.iCode;
			String sMsg = stRsp.sErrMsg;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return iCode;
	}

	/**
	 * Sets UTF-8 as the string encoding before decoding, so strings inside the reply are read with
	 * it. Returns null when decode throws; each caller then fails on rsp.get, and its own catch
	 * turns that into its default return value.
	 */
	private static UniPacket decodePacket(byte[] rsp) {
		UniPacket unipkt = new UniPacket();
		unipkt.setEncodeName("UTF-8");
		try {
			unipkt.decode(rsp);
		} catch (Exception e) {
			unipkt = null;
			e.printStackTrace();
		}
		return unipkt;
	}

}
