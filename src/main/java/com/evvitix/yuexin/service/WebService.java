/*
 * Maps SOAP responses from the remote web services into the app's model objects, and holds the
 * endpoint URLs and operation names used for those calls. Every member is static, so there is no
 * per-instance state; the one mutable shared value is OUT_TIME. Each prase method takes one ksoap2
 * SoapObject and reads named child properties through the getPropertyValue helpers, which turn a
 * missing or empty value into an empty string, 0, 0.0 or false. Nested elements go to another
 * prase method: praseQuestion calls praseUser, praseQuestionPicture and praseQuestionReply, and
 * praseQuestionReply in turn calls praseReplyComment. Null input yields an empty model object,
 * except in praseUser and praseUserDetail, which return null.
 */
package com.evvitix.yuexin.service;

import com.evvitix.yuexin.model.ActivityImage;
import com.evvitix.yuexin.model.ActivityLogo;
import com.evvitix.yuexin.model.ActivityTalk;
import com.evvitix.yuexin.model.Dynamic;
import com.evvitix.yuexin.model.Medal;
import com.evvitix.yuexin.model.Photo;
import com.evvitix.yuexin.model.Question;
import com.evvitix.yuexin.model.QuestionPicture;
import com.evvitix.yuexin.model.QuestionReply;
import com.evvitix.yuexin.model.ReplyComment;
import com.evvitix.yuexin.model.StageDetails;
import com.evvitix.yuexin.model.SystemMsg;
import com.evvitix.yuexin.model.UVRecord;
import com.evvitix.yuexin.model.UserAccount;
import com.evvitix.yuexin.model.UserActivity;
import com.evvitix.yuexin.model.UserDetail;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class WebService {

	/**
	 * Endpoint address kept under this exact identifier; the other service addresses are URL_SHOP,
	 * URL_ACTIVITY and URL_ACTIVITYNEW further down.
	 */
	protected static final String PlANTE_ACTIVITY = "http://service.example/StraGroup.asmx";
	/**
	 * Static but not final, so any code that reassigns it changes the value for every later reader
	 * in the process.
	 */
	protected static int OUT_TIME = 10000;
	/**
	 * Remote operation names are sent verbatim, so each string must match the server's operation
	 * name, including case. Nothing in this class ties a name to one of the endpoint URLs; the
	 * caller picks the pair.
	 */
	protected static final String METHOD_REGISTER = "register";
	protected static final String METHOD_FRIENDS = "getFriendsOrContacts";
	protected static final String METHOD_YUEXINSEARCH = "YuexinSearch";
	protected static final String METHOD_ADDPHOTOBYANAME = "addPhotoByAName";
	protected static final String METHOD_USERLOGIN = "userLogin";
	protected static final String METHOD_USERBYID = "getUserAccountByID";
	protected static final String METHOD_USERBYNAME = "getUserAccountByName";
	protected static final String METHOD_USERLIST = "getUserList";
	protected static final String METHOD_GETPHOTOS = "getPhotos";
	protected static final String METHOD_GETMYMESSAGE = "getMyMessage";
	protected static final String METHOD_GETNOTREADSYSTEMMEGCOUNT = "getNotReadSystemMegCount";
	protected static final String METHOD_GETMYFRIENDMESSAGE = "getMyFriendMessage";
	protected static final String METHOD_GETUVRECORD = "getUVRecord";
	protected static final String METHOD_GETSYSTEMMSGS = "getSystemMsgs";
	protected static final String METHOD_MODIFYACTIVITYSTATE = "modifyActivityState";
	protected static final String METHOD_CHECKOUT = "CheckOut";
	protected static final String METHOD_ALLMANAGEINFOR = "ManageAllInfor";
	protected static final String METHOD_ADDPHOTO = "addPhoto";
	protected static final String METHOD_RECENT = "getRecentAccounts";
	protected static final String METHOD_FOCUS = "focus";
	protected static final String METHOD_GETOWNERSTAGEDETAILSBYPAGE = "getOwnerStageDetailsByPage";
	protected static final String METHOD_JOINACTIVITY = "joinActivity";
	protected static final String METHOD_ACTIVITY = "getActivity";
	protected static final String METHOD_ACTIVITYINTEREST = "ActivityInterest";
	protected static final String METHOD_MYACTIVITY = "getMyActivity";
	protected static final String METHOD_ACTIVITYPES = "getTypes";
	protected static final String METHOD_MYRELEASEACTIVITY = "getMyReleaseActivity";
	protected static final String METHOD_ISJOINED = "isJoined";
	protected static final String METHOD_GETHOTACTIVITYLISTBYAREAID = "GetHotActivityListByAreaId";
	protected static final String METHOD_GETDISCOUNTCONTENT = "GetDiscountContent";
	protected static final String METHOD_UPDATEFREETIME = "UpdateFreeTime";
	protected static final String METHOD_REGISTATION = "registrationActivity";
	protected static final String METHOD_UPDATEPWD = "UpdatePwd";
	protected static final String METHOD_GETALLMEDAL = "GetAllMedal";
	protected static final String METHOD_MANAGEINFOR = "ManageInfor";
	protected static final String METHOD_INVITEMYFRIEND = "InviteMyFriend";
	protected static final String METHOD_ISINTERTEST = "IsInterest";
	protected static final String METHOD_GETQUICKPIC = "GetQuickPic";
	protected static final String METHOD_CHECKISFOCUSED = "checkIsFocused";
	protected static final String METHOD_UPDATEUSERAV = "UpdateUserAv";
	protected static final String METHOD_DELUSERPHOTO="DelUserPhoto";
	protected static final String METHOD_QUESTIONS = "getQuestions";
	protected static final String METHOD_QUESTIONREPLIES = "getQuestionReplies";
	protected static final String METHOD_ADDQUESTION = "addQuestion";
	protected static final String METHOD_ADDPLANET = "AddStarGroup";
	protected static final String METHOD_MYPLANET = "GetMyStars";
	protected static final String METHOD_PLANET = "getPlanet";
	protected static final String METHOD_GETREPLYCONTENTRESULT = "getReplyContentResult";
	protected static final String METHOD_GETREPLYQUESTIONRESULT = "getReplyQuestionResult";
	protected static final String METHOD_ADDUSERACTIVITY = "addUserActivity";
	protected static final String METHOD_DELETEPHOTOBYID = "DeletePhotoById";
	protected static final String METHOD_GETACTIVITYUSERLIST = "getActivityUserList";
	protected static final String METHOD_GETACTIVITYINFO = "GetActivityInfo";
	protected static final String METHOD_ADDACTIVITYTALK = "addActivityTalk";
	protected static final String METHOD_GETACTIVITYTALKS = "getActivityTalks";
	protected static final String METHOD_GETACTIVITYIMAGES = "getActivityPhotos";
	protected static final String METHOD_POSTACTIVITYIMAGE = "postActivityImage";
	protected static final String METHOD_ADDCONTACTRECORD = "AddContactRecord";
	/**
	 * The PLANTE_ names below are another block of remote operation names, used the same way as
	 * the METHOD_ constants.
	 */
	protected static final String PLANTE_GETMYSTARGROUPLIST = "GetMyStarGroupList";
	protected static final String PLANTE_GETMYSTARGRDYNAMIC = "GetStarGroupDynamic";
	protected static final String PLANTE_GETMYSTARGRQUESTION = "GetStarGroupQuestion";
	protected static final String PLANTE_GETMYSTARGRQUESTIONREPLYS = "GetStarGroupQuestionReplys";
	protected static final String PLANTE_GETMYSTARGRPADDQEUTION = "AddStarGroupdQuestion";
	protected static final String PLANTE_GETMYSTARGRPADDQEUTIONREPLY = "AddStarGroupQeutionReply ";
	protected static final String PLANTE_GETMYSTARGRPOST = "Post";
	protected static final String PLANTE_SIGN = "Sign";
	protected static final String PLANTE_EXITSIGN = "ExitSign";
	protected static final String PLANTE_SEARCH = "Search";
	protected static final String PLANTE_EDITADDRES = "EditAddres";
	protected static final String PLANTE_GETSTARUSERS = "GetStraUsers";
	protected static final String PLANTE_GETSTEDIT = "Edit";
	protected static final String PLANTE_PASS = "Pass";
	/**
	 * Service addresses; each holds a different remote service path on the same host.
	 */
	protected final static String URL_SHOP = "http://service.example/ShopService.asmx";
	protected static final String URL_ACTIVITY = "http://service.example/YueXinWebService.asmx";
	protected static final String URL_ACTIVITYNEW = "http://service.example/ActivityService.asmx";
	protected static final String PLANTE_GETSTARTGRS = "GetStarGroups";
	protected static final String PLANTE_GETSTARTGROUPUUSERS = "GetStarGroupUsers";
	protected static final String PLANTE_GETSTARTROUP = "GetStarGroup";
	protected static final String PLANTE_GETSTARTROUPADMIN = "GetStarGroupUserAdmin";
	protected static final String PLANTE_SETTINGADMIN = "SetStarGroupUserAdmins";
	protected static final String PLANTE_DELETEUSER = "DeleteStarGroupUser";
	protected static final String PLANTE_GETSTARINSERTSTARGROUP = "InsertStarGroupUser";
	/**
	 * Holds the same operation name as PLANTE_GETSTARUSERS, so either constant reaches the same
	 * remote operation.
	 */
	protected static final String PLANTE_GETSTARTUSERS = "GetStraUsers";
	protected static final String PLANTE_GETSTARJOIN = "Join";
	protected static final String PLANTE_GETSTAREXIT = "Exit";
	protected static final String PLANTE_GETXINGYUE = "GetXingYue";

	/**
	 * Reads one child property as text and gives "" when the property is absent, so callers can
	 * store the result without a null check. ksoap2 renders an element with no content as
	 * "anyType{}", so that text is also turned into "". Example: a response with Title absent
	 * gives "", and Title="abc" gives "abc".
	 */
	protected static String getPropertyValue(SoapObject soapChilds, String PropertyName){
		String strValue = "";
		if (soapChilds.hasProperty(PropertyName)) {
			strValue = soapChilds.getProperty(PropertyName).toString();
		}
		if(strValue.equals("anyType{}")){
			strValue = "";
		}
		return strValue;
	}

	/**
	 * Gives 0 when the property is absent, empty or not a valid int, and logs the stack trace when
	 * parsing fails. Only the empty string is skipped before parsing, so "anyType{}" or "12.5"
	 * reaches Integer.valueOf, throws, and ends as 0, while "12" gives 12. Callers cannot tell a
	 * real 0 from a missing value.
	 */
	protected static int getPropertyValueInt(SoapObject soapChilds, String PropertyName) {
		int result = 0;
		if (soapChilds.hasProperty(PropertyName)) {
			String strValue = soapChilds.getProperty(PropertyName).toString();
			if(!strValue.equals("")){
				try {
					result = Integer.valueOf(strValue);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Same rules as the int reader, but parses with Long.valueOf, so IDs beyond the int range such
	 * as "3000000000" parse correctly. An absent, empty or malformed value gives 0.
	 */
	protected static long getPropertyValueLong(SoapObject soapChilds, String PropertyName) {
		long result = 0;
		if (soapChilds.hasProperty(PropertyName)) {
			String strValue = soapChilds.getProperty(PropertyName).toString();
			if(!strValue.equals("")){
				try {
					result = Long.valueOf(strValue);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Same rules as the int reader, using Double.valueOf. For example "31.25" gives 31.25, and an
	 * absent or malformed value gives 0.0. It is used for the X and Y coordinate fields.
	 */
	protected static double getPropertyValueDouble(SoapObject soapChilds, String PropertyName) {
		double result = 0.0;
		if (soapChilds.hasProperty(PropertyName)) {
			String strValue = soapChilds.getProperty(PropertyName).toString();
			if(!strValue.equals("")){
				try {
					result = Double.valueOf(strValue);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Boolean.valueOf gives true only for "true" in any letter case and false for any other text
	 * without throwing. So "True" gives true, while "1" or "yes" give false, the same as an absent
	 * property.
	 */
	protected static boolean getPropertyValueBoolean(SoapObject soapChilds, String PropertyName) {
		boolean result = false;
		if (soapChilds.hasProperty(PropertyName)) {
			String strValue = soapChilds.getProperty(PropertyName).toString();
			if(!strValue.equals("")){
				try {
					result = Boolean.valueOf(strValue);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}


	/**
	 * Builds a Question from one response element; a null element yields a Question with every
	 * field at its default. The user, the picture and the reply are each parsed by their own prase
	 * method.
	 */
	protected static Question praseQuestion(SoapObject soapObject) {
		Question question = new Question();
		if (soapObject != null) {
			question.setTID(getPropertyValueLong(soapObject, "TID"));
			question.setSID(getPropertyValueLong(soapObject, "SID"));
			// The element is cast without first checking that UserAccount is present; praseUser
			// then maps a null child to a null user.
			SoapObject childUserObject = (SoapObject) soapObject
					.getProperty("UserAccount");
			question.setUserAccount(praseUser(childUserObject));

			// The picture arrives wrapped: the outer QuestionPicture element holds an inner
			// element with the same name, and only that inner one is mapped. A question therefore
			// carries at most one picture.
			if (soapObject.hasProperty("QuestionPicture")) {
				final SoapObject childPictureObject = (SoapObject) soapObject
						.getProperty("QuestionPicture");
				System.out.println("QuestionPicture:"
						+ childPictureObject.toString());
				SoapObject childObject = (SoapObject) childPictureObject
						.getProperty("QuestionPicture");
				question.setQuestionPicture(praseQuestionPicture(childObject));
			}

			// Replies are likewise wrapped, and only the child named QuestionReplyWebService is
			// read, so a single reply is attached even if the wrapper holds more.
			if (soapObject.hasProperty("QuestionReply")) {
				final SoapObject childReplyObject = (SoapObject) soapObject
						.getProperty("QuestionReply");
				SoapObject childObject = (SoapObject) childReplyObject
						.getProperty("QuestionReplyWebService");
				question.setQuestionReply(praseQuestionReply(childObject));
			}

			question.setCommCount(getPropertyValueInt(soapObject, "CommCount"));
			question.setContent(getPropertyValue(soapObject, "Content"));
			// Unlike the other numeric fields, T_UID goes straight to Long.valueOf. An absent or
			// empty T_UID gives "", which throws NumberFormatException out of this method instead
			// of defaulting to 0.
			question.setT_UID(Long.valueOf(getPropertyValue(soapObject, "T_UID")));
			question.setAskTime(getPropertyValue(soapObject, "AskTime"));
			question.setX(getPropertyValueDouble(soapObject, "X"));
			question.setY(getPropertyValueDouble(soapObject, "Y"));
			question.setSort(getPropertyValue(soapObject, "Sort"));
			question.setClicks(getPropertyValueInt(soapObject, "Clicks"));
			question.setIsSolve(getPropertyValueBoolean(soapObject, "IsSolve"));
			question.setStatus(getPropertyValueBoolean(soapObject, "Status"));
			question.setTitle(getPropertyValue(soapObject, "Title"));
			question.setAdds(getPropertyValue(soapObject, "Adds"));

		}
		return question;
	}

	/**
	 * Maps one picture element; a null element yields an empty QuestionPicture. PictureUrl stays
	 * as the raw string from the response.
	 */
	protected static QuestionPicture praseQuestionPicture(SoapObject soapObject) {
		QuestionPicture questionPicture = new QuestionPicture();
		if (soapObject != null) {
			questionPicture.setPID(getPropertyValueLong(soapObject, "PID"));
			questionPicture.setP_QID(getPropertyValueLong(soapObject, "P_QID"));
			questionPicture.setTypeID(getPropertyValueInt(soapObject, "TypeID"));
			questionPicture.setPictureUrl(getPropertyValue(soapObject,
					"PictureUrl"));
		}
		return questionPicture;
	}

	/**
	 * Maps one reply and its comment list. The user is parsed first, then the scalar fields, then
	 * the nested comments. A null element gives an empty QuestionReply.
	 */
	protected static QuestionReply praseQuestionReply(SoapObject soapObject) {
		QuestionReply questionReply = new QuestionReply();
		if (soapObject != null) {
			questionReply.setRID(getPropertyValueLong(soapObject, "RID"));
			SoapObject childObject = (SoapObject) soapObject
					.getProperty("UserAccount");
			questionReply.setUserAccount(praseUser(childObject));

			questionReply.setContent(getPropertyValue(soapObject, "Content"));
			questionReply.setR_QuestionID(getPropertyValueInt(soapObject,
					"R_QuestionID"));
			questionReply.setT_UID(getPropertyValueInt(soapObject, "T_UID"));
			questionReply.setReplyTime(getPropertyValue(soapObject, "ReplyTime"));
			questionReply.setX(getPropertyValueDouble(soapObject, "X"));
			questionReply.setY(getPropertyValueDouble(soapObject, "Y"));
			questionReply.setIsBest(getPropertyValueBoolean(soapObject, "IsBest"));
			questionReply.setDing(getPropertyValueInt(soapObject, "Ding"));
			questionReply.setCai(getPropertyValueInt(soapObject, "Cai"));
			questionReply.setAdds(getPropertyValue(soapObject, "Adds"));
			// Comments are attached only when the ReplyComment element exists. Without it,
			// setReplyComments is never called and the reply keeps whatever default the model
			// holds.
			if (soapObject.hasProperty("ReplyComment")
					&& !soapObject.getProperty("ReplyComment").equals(
					"anyType{}")) {
				SoapObject childReplyCommentObj = (SoapObject) soapObject
						.getProperty("ReplyComment");
				// Each child of the ReplyComment element is read by position and parsed in index
				// order, so the list keeps the response order. For example, three children give a
				// list of size 3, with index 0 first.
				int count = childReplyCommentObj.getPropertyCount();
				final List<ReplyComment> replyComments = new ArrayList<ReplyComment>();
				for (int i = 0; i < count; i++) {
					SoapObject replayObject = (SoapObject) childReplyCommentObj
							.getProperty(i);
					final ReplyComment replyComment = praseReplyComment(replayObject);
					replyComments.add(replyComment);
				}
				questionReply.setReplyComments(replyComments);
			}

		}
		return questionReply;
	}

	/**
	 * Maps one comment. The author is parsed only when a UserAccount child exists; otherwise the
	 * comment's user is left unset.
	 */
	protected static ReplyComment praseReplyComment(SoapObject soapObject) {
		ReplyComment replyComment = new ReplyComment();
		if (soapObject != null) {
			replyComment.setC_RID(getPropertyValueLong(soapObject, "C_RID"));
			replyComment.setC_UID(getPropertyValueLong(soapObject, "C_UID"));
			replyComment.setCID(getPropertyValueLong(soapObject, "CID"));
			replyComment
					.setCommentTime(getPropertyValue(soapObject, "CommentTime"));
			replyComment.setContent(getPropertyValue(soapObject, "Content"));
			if (soapObject.hasProperty("UserAccount")) {
				SoapObject childUserObject = (SoapObject) soapObject
						.getProperty("UserAccount");
				replyComment.setUserAccount(praseUser(childUserObject));
			}

		}
		return replyComment;
	}

	/**
	 * Maps one system message and its linked Dynamic, which is parsed only when the element is
	 * present.
	 */
	protected static SystemMsg praseSystemMsg(SoapObject soapObject) {
		SystemMsg friendMsg = new SystemMsg();
		if (soapObject != null) {
			// RID is parsed directly with Long.valueOf, so a missing or empty RID throws
			// NumberFormatException rather than yielding 0.
			friendMsg.setRid(Long.valueOf(getPropertyValue(soapObject, "RID")));
			if (soapObject.hasProperty("Dynamic")) {
				SoapObject childObject = (SoapObject) soapObject
						.getProperty("Dynamic");
				friendMsg.setDynamic(praseDynamic(childObject));
			}
			friendMsg.setR_DynamicID(getPropertyValueLong(soapObject,
					"R_DynamicID"));
			friendMsg.setSendUID(getPropertyValueLong(soapObject, "SendUID"));
			friendMsg.setReceiveUID(getPropertyValueLong(soapObject,
					"ReceiveUID"));
			friendMsg.setIsPrivate(getPropertyValueInt(soapObject, "IsPrivate"));
			friendMsg.setStatus(getPropertyValueInt(soapObject, "Status"));
			friendMsg.setOperationTime(getPropertyValue(soapObject,
					"OperationTime"));
			
		}
		return friendMsg;
	}

	/**
	 * Maps one photo element. The keys must match the response element names exactly.
	 */
	protected static Photo prasePhoto(SoapObject soapObject) {
		Photo photo = new Photo();
		if (soapObject != null) {
			photo.setUid(getPropertyValueLong(soapObject, "UID"));
			photo.setUserLoginName(getPropertyValue(soapObject, "UserLoginName"));
			// The user name is taken from the element spelled UesrName; changing this key changes
			// which element is read.
			photo.setUserName(getPropertyValue(soapObject, "UesrName"));
			photo.setPhotoName(getPropertyValue(soapObject, "PhotoName"));
			photo.setRemark(getPropertyValue(soapObject, "Remark"));
			photo.setTag(getPropertyValue(soapObject, "Tag"));
			photo.setPid(getPropertyValueLong(soapObject, "PID"));
			photo.setAid(getPropertyValueLong(soapObject, "AID"));
			photo.setImgUrl(getPropertyValue(soapObject, "ImgUrl"));
			photo.setCreateTime(getPropertyValue(soapObject, "CreateTime"));
			// The response element IsUsed feeds setUsed; only the text "true", in any case, marks
			// the photo as used.
			photo.setUsed(getPropertyValueBoolean(soapObject, "IsUsed"));
			photo.setSmallImgUrl(getPropertyValue(soapObject, "SmallImgUrl"));
		}
		return photo;
	}

	/**
	 * Maps one score or wealth record. Score and Wealth default to 0 when absent or malformed.
	 */
	protected static UVRecord praseUVRecord(SoapObject soapObject) {
		UVRecord record = new UVRecord();
		if (soapObject != null) {
			record.setRid(getPropertyValueLong(soapObject, "RID"));
			record.setUid(getPropertyValueLong(soapObject, "UID"));
			record.setOperTime(getPropertyValue(soapObject, "OperTime"));
			record.setOperType(getPropertyValue(soapObject, "OperType"));
			record.setScore(getPropertyValueInt(soapObject, "Score"));
			record.setWealth(getPropertyValueInt(soapObject, "Wealth"));
		}
		return record;
	}

	/**
	 * Maps one dynamic feed entry. Data is stored as the raw string, and Type, Channel and
	 * IsPrivate as ints that default to 0.
	 */
	protected static Dynamic praseDynamic(SoapObject soapObject) {
		Dynamic result =new Dynamic();
		
		
		if(soapObject !=null){
			result.setDID(getPropertyValueLong(soapObject, "DID"));
			result.setType(getPropertyValueInt(soapObject, "Type"));
			result.setUserID(getPropertyValueLong(soapObject, "UserID"));
			result.setTargetId(getPropertyValueLong(soapObject, "TargetId"));
			result.setCreateTime(getPropertyValue(soapObject, "CreateTime"));
			result.setData(getPropertyValue(soapObject, "Data"));
			result.setChannel(getPropertyValueInt(soapObject, "Channel"));
			result.setIsPrivate(getPropertyValueInt(soapObject, "IsPrivate"));
		}
		
		return result;
		
	}

	/**
	 * Maps one medal. Several boolean flags, namely Status, IsAllow, IsOwner and IsValid, each
	 * default to false when absent, and U and V to 0.
	 */
	protected static Medal praseMedal(SoapObject soapObject) {
		Medal result =new Medal();
			
		if(soapObject !=null){
			result.setMid(getPropertyValueLong(soapObject, "MID"));
			result.setM_typeID(getPropertyValueInt(soapObject, "M_TypeID"));
			result.setConfine(getPropertyValueInt(soapObject, "Confine"));
			result.setName(getPropertyValue(soapObject, "Name"));
			result.setImgSrc(getPropertyValue(soapObject, "ImgSrc"));
			result.setSmallImgSrc(getPropertyValue(soapObject, "SmallImgSrc"));
			result.setDescription(getPropertyValue(soapObject, "Description"));
			result.setSort(getPropertyValueInt(soapObject, "Sort"));
			result.setStatus(getPropertyValueBoolean(soapObject, "Status"));
			result.setIsAllow(getPropertyValueBoolean(soapObject, "IsAllow"));
			result.setU(getPropertyValueInt(soapObject, "U"));
			result.setV(getPropertyValueInt(soapObject, "V"));
			result.setOwner(getPropertyValueBoolean(soapObject, "IsOwner"));
			result.setValid(getPropertyValueBoolean(soapObject, "IsValid"));
		}
		
		return result;
		
	}

	/**
	 * Maps one stage or shop record. A null element yields an empty StageDetails.
	 */
	protected static StageDetails praseStageDetails(SoapObject soapObject) {
		StageDetails stageDetails = new StageDetails();
		if (soapObject != null) {
			stageDetails.setAddress(getPropertyValue(soapObject, "Address"));
			stageDetails.setAgreementImage(getPropertyValue(soapObject, "AgreementImage"));
			stageDetails.setContestType(getPropertyValueInt(soapObject, "ContestType"));
			stageDetails.setCreateTime(getPropertyValue(soapObject, "CreateTime"));
			stageDetails.setIsRecommand(getPropertyValueBoolean(soapObject, "IsRecommand"));
			stageDetails.setIsUsed(getPropertyValueBoolean(soapObject, "IsUsed"));
			stageDetails.setLicense(getPropertyValue(soapObject, "License"));
			stageDetails.setLicenseImage(getPropertyValue(soapObject, "LicenseImage"));
			stageDetails.setLinkNum(getPropertyValue(soapObject, "LinkNum"));
			stageDetails.setManager(getPropertyValue(soapObject, "Manager"));
			stageDetails.setRemark(getPropertyValue(soapObject, "Remark"));
			// The SID element is read twice, into SAID here and into Sid below, so both fields
			// always hold the same number.
			stageDetails.setSAID(getPropertyValueLong(soapObject, "SID"));
			stageDetails.setShopIcos(getPropertyValue(soapObject, "ShopIcos"));
			stageDetails.setShopName(getPropertyValue(soapObject, "ShopName"));
			stageDetails.setShopType(getPropertyValueLong(soapObject, "ShopType"));
			stageDetails.setSid(getPropertyValueLong(soapObject, "SID"));
			// The owner's id comes from the S_UID element.
			stageDetails.setSUID(getPropertyValueLong(soapObject, "S_UID"));
			stageDetails.setUserName(getPropertyValue(soapObject, "UserName"));
			stageDetails.setX(getPropertyValueDouble(soapObject, "X"));
			stageDetails.setY(getPropertyValueDouble(soapObject, "Y"));
		}
		return stageDetails;
	}

	/**
	 * Maps one activity talk entry. The author sits under a child named TalkUser rather than
	 * UserAccount and is parsed only when that child exists.
	 */
	protected static ActivityTalk praseActivityTalk(SoapObject soapObject) {
		ActivityTalk result = new ActivityTalk();
		if (soapObject != null) {
			result.setTid(getPropertyValueLong(soapObject, "TID"));
			result.setT_ActivityID(getPropertyValueLong(soapObject, "T_ActivityID"));
			result.setTypeID(getPropertyValueLong(soapObject, "TypeID"));
			result.setRootID(getPropertyValueLong(soapObject, "RootID"));
			result.setT_UID(getPropertyValueLong(soapObject, "T_UID"));
			result.setContent(getPropertyValue(soapObject, "Content"));
			result.setCreateTime(getPropertyValue(soapObject, "CreateTime"));
			if (soapObject.hasProperty("TalkUser")) {
				SoapObject childUserObject = (SoapObject) soapObject
						.getProperty("TalkUser");
				result.setUserAccount(praseUser(childUserObject));
			}
		}
		return result;
	}

	/**
	 * Maps one activity image. The uploader sits under a child named User and is parsed only when
	 * present; otherwise the image has no user set.
	 */
	protected static ActivityImage praseActivityImage(SoapObject soapObject) {
		ActivityImage result = new ActivityImage();
		if (soapObject != null) {
			result.setImgID(getPropertyValueLong(soapObject, "ImgID"));
			result.setImgName(getPropertyValue(soapObject, "ImgName"));
			result.setImgSrc(getPropertyValue(soapObject, "ImgSrc"));
			result.setMinImageSrc(getPropertyValue(soapObject, "MinImageSrc"));
			result.setImg_TypeID(getPropertyValueLong(soapObject, "Img_TypeID"));
			result.setActivityID(getPropertyValueLong(soapObject, "ActivityID"));
			// The IsTop element feeds setTop, and only the text "true", in any case, marks the
			// image as top.
			result.setTop(getPropertyValueBoolean(soapObject, "IsTop"));
			result.setSort(getPropertyValue(soapObject, "Sort"));
			result.setRemark(getPropertyValue(soapObject, "Remark"));
			result.setCreateTime(getPropertyValue(soapObject, "CreateTime"));
			if (soapObject.hasProperty("User")) {
				SoapObject childUserObject = (SoapObject) soapObject
						.getProperty("User");
				result.setUserAccount(praseUser(childUserObject));

			}
		}
		return result;
	}

	/**
	 * Returns null for a null element, unlike most prase methods. Callers such as praseQuestion
	 * therefore store null as the user when the child is missing.
	 */
	protected static UserAccount praseUser(SoapObject soapObject) {
		UserAccount result = null;
		if (soapObject != null) {
			result = new UserAccount();
			result.setUsername(getPropertyValue(soapObject, "UserName"));
			// Prints the parsed user name to standard output each time a user is mapped.
			System.out.println("result:"+result.getUsername());
			result.set_uid(getPropertyValueLong(soapObject, "UID"));
			result.setSex(getPropertyValueBoolean(soapObject, "Sex"));
			result.setRealname(getPropertyValue(soapObject, "RealName"));
			result.setUsertype(getPropertyValueInt(soapObject, "UserType"));
			result.setMobile(getPropertyValue(soapObject, "Mobile"));
			result.setEmail(getPropertyValue(soapObject, "Email"));
			result.setStatus(getPropertyValueInt(soapObject, "Status"));
			result.set_score(getPropertyValueInt(soapObject, "Score"));
			result.set_wealth(getPropertyValueInt(soapObject, "Wealth"));
			result.setCreatetime(getPropertyValue(soapObject, "CreateTime"));
			result.setLastvistitime(getPropertyValue(soapObject,"LastVistiTime"));
			result.setX(getPropertyValueDouble(soapObject, "X"));
			result.setY(getPropertyValueDouble(soapObject, "Y"));
			result.setLogintimes(getPropertyValueInt(soapObject, "LoginTimes"));
			result.setHometownid(getPropertyValueInt(soapObject, "HomeTownID"));
			result.setCityid(getPropertyValueInt(soapObject, "CityID"));
			result.setAge(getPropertyValue(soapObject, "Age"));
			result.set_avatar(getPropertyValue(soapObject, "Avatar"));
			result.set_sign(getPropertyValue(soapObject, "Sign"));
			result.set_activityCount(getPropertyValueInt(soapObject, "ActivityCount"));
			result.setPhotoCount(getPropertyValueInt(soapObject, "PhotoCount"));
			result.setLoveType(getPropertyValue(soapObject, "LoveType"));
			result.setDiminutive(getPropertyValue(soapObject, "Diminutive"));
			result.setIntroduction(getPropertyValue(soapObject, "Introduction"));
			// The blood type comes from the element named Blood, not BloodType.
			result.setBloodType(getPropertyValue(soapObject, "Blood"));
			result.setFreeTimeTip(getPropertyValue(soapObject, "FreeTimeTip"));
			// Nested details are parsed only when UserDetails is present. praseUserDetail also
			// returns null for a null element.
			if (soapObject.hasProperty("UserDetails")) {
				SoapObject childObject = (SoapObject) soapObject
						.getProperty("UserDetails");
				result.setUserDetail(praseUserDetail(childObject));
			}
			
			// The token is read from the MyToken element. Like any other string field it becomes
			// "" when absent.
			result.setToken(getPropertyValue(soapObject, "MyToken"));
			result.setBigAvatar(getPropertyValue(soapObject, "BigAvatar"));
			result.setMidAvatar(getPropertyValue(soapObject, "MidAvatar"));
		}
		return result;
	}

	/**
	 * Returns null for a null element and otherwise fills a new UserDetail. LastVisitTime is read
	 * from the element spelled LastVistiTime, the same key praseUser uses.
	 */
	protected static UserDetail praseUserDetail(SoapObject soapObject) {
		UserDetail result = null;
		if (soapObject != null) {
			result = new UserDetail();
			result.setuDid(getPropertyValueLong(soapObject, "UDID"));
			result.setuUid(getPropertyValueLong(soapObject, "U_UID"));
			result.setSex(getPropertyValueBoolean(soapObject, "Sex"));
			result.setBusiness(getPropertyValueInt(soapObject, "Business"));
			result.setBusinessName(getPropertyValue(soapObject, "BusinessName"));
			result.setMobile(getPropertyValue(soapObject, "Mobile"));
			result.setEmail(getPropertyValue(soapObject, "Email"));
			result.setAddress(getPropertyValue(soapObject, "Address"));
			result.setSchool(getPropertyValue(soapObject, "School"));
			result.setAlwaysPlace(getPropertyValue(soapObject, "AlwaysPlace"));
			result.setCompany(getPropertyValue(soapObject, "Company"));
			result.setWebSite(getPropertyValue(soapObject, "Website"));
			result.setUserName(getPropertyValue(soapObject, "UserName"));
			result.setRealName(getPropertyValue(soapObject, "RealName"));
			result.setLastVisitTime(getPropertyValue(soapObject, "LastVistiTime"));
		}
		return result;
	}

	/**
	 * Maps one activity. A null element yields an empty UserActivity rather than null.
	 */
	protected static UserActivity praseUserActivity(SoapObject soapObject) {
		UserActivity result = new UserActivity();
		if(soapObject != null){
			result.setRecommand(getPropertyValueBoolean(soapObject, "IsRecommand"));
			result.setA_uid(getPropertyValueLong(soapObject, "A_UID"));
			result.setAid(getPropertyValueLong(soapObject, "AID"));
			result.setTypeId(getPropertyValueInt(soapObject, "TypeID"));
			result.setName(getPropertyValue(soapObject, "Name"));
			result.setX(getPropertyValueDouble(soapObject, "X"));
			result.setY(getPropertyValueDouble(soapObject, "Y"));
			result.setContent(getPropertyValue(soapObject, "Content"));
			result.setBeginTime(getPropertyValue(soapObject, "BeginTime"));
			result.setEndtime(getPropertyValue(soapObject, "EndTime"));
			result.setAddress(getPropertyValue(soapObject, "Address"));
			// These two keys start in lowercase (minCount, maxCount), unlike the rest, and must
			// match the response as written.
			result.setMincount(getPropertyValueInt(soapObject, "minCount"));
			result.setMaxcount(getPropertyValueInt(soapObject, "maxCount"));
			result.setImgurl(getPropertyValue(soapObject, "ImgUrl"));
			result.setRequire(getPropertyValue(soapObject, "Require"));
			result.setInterestCount(getPropertyValueInt(soapObject, "InterestCount"));
			// The participant count is read from UserCount and stored through setToNum.
			result.setToNum(getPropertyValueInt(soapObject, "UserCount"));
			result.setRemark(getPropertyValue(soapObject, "Remark"));
			// The business name comes from the ShopName element.
			result.setBusinessName(getPropertyValue(soapObject, "ShopName"));
			result.setDistanceString(getPropertyValue(soapObject, "DistanceString"));
			result.setTimeInterval(getPropertyValue(soapObject, "TimeInterval"));
		}
		return result;
	}
	/**
	 * Maps an activity logo. The title is read from the element named Default, and a null element
	 * yields an empty ActivityLogo.
	 */
	protected static ActivityLogo praseActivityLogo(SoapObject soapObject) {
		ActivityLogo result = new ActivityLogo();
		if(soapObject != null){
			result.setPath(getPropertyValue(soapObject, "Path"));
			result.setTitle(getPropertyValue(soapObject, "Default"));
		}
		return result;
	}

}
