/*
 * Opens the app's screens through static helpers. Each helper builds an explicit Intent that names
 * the target Activity class, packs the caller's arguments as extras under string keys, and starts
 * the screen from the calling Activity or Context. The keys are a contract with the receiving
 * screens, which read them back by the same case-sensitive names. Renaming a key here without
 * changing the reader gives that screen null, 0 or false defaults, with no error. Some helpers
 * start for a result, using a request code that either the caller supplies or the helper fixes,
 * and the caller's onActivityResult must match it. The class holds no fields, so calls share no
 * state and can come in any order.
 */
package com.ts.zlzs.ui;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import androidx.core.app.ActivityOptionsCompat;
import android.view.View;

import com.ixvivel.libs.util.AnimationHelper;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ts.zlzs.R;
import com.ts.zlzs.data.model.ConversationItem;
import com.ts.zlzs.account.UserBrief;
import com.ts.zlzs.account.TransactionRecord;
import com.ts.zlzs.bean.contact.DoctorInfo;
import com.ts.zlzs.bean.contact.GroupInfo;
import com.ts.zlzs.bean.forum.BBSType;
import com.ts.zlzs.model2.ConsultDetail;
import com.ts.zlzs.model2.ConsultPost;
import com.ts.zlzs.notice.NoticeItem;
import com.ts.zlzs.ui.account.FindPwdActivity;
import com.ts.zlzs.ui.account.LoginActivity;
import com.ts.zlzs.ui.account.RegisterActivity;
import com.ts.zlzs.ui.avchat.activity.AVChatActivity;
import com.ts.zlzs.ui.circle.CircleAddFriendActivity;
import com.ts.zlzs.ui.circle.CircleAddFriendListActivity;
import com.ts.zlzs.ui.circle.CircleContactSearchActivity;
import com.ts.zlzs.ui.circle.CircleContactsActivity;
import com.ts.zlzs.ui.circle.CircleCreateGroupActivity;
import com.ts.zlzs.ui.circle.CircleFriendSettingActivity;
import com.ts.zlzs.ui.circle.CircleFriendVerificationActivity;
import com.ts.zlzs.ui.circle.CircleGroupAllMemberActivity;
import com.ts.zlzs.ui.circle.CircleGroupDetailActivity;
import com.ts.zlzs.ui.circle.CircleGroupMemberHomeActivity;
import com.ts.zlzs.ui.circle.CircleGroupQRCodeActivity;
import com.ts.zlzs.ui.circle.CircleMessageCenterActivity;
import com.ts.zlzs.ui.circle.CircleMessageSettingActivity;
import com.ts.zlzs.ui.circle.CircleMyGroupActivity;
import com.ts.zlzs.ui.circle.CirclePlayVideoActivity;
import com.ts.zlzs.ui.circle.CircleRemoveMemberActivity;
import com.ts.zlzs.ui.circle.CircleReportActivity;
import com.ts.zlzs.ui.circle.CircleReportSuccessActivity;
import com.ts.zlzs.ui.circle.CircleSearchFriendListActivity;
import com.ts.zlzs.ui.circle.CircleSelectContactsActivity;
import com.ts.zlzs.ui.circle.CircleSelectConversationActivity;
import com.ts.zlzs.ui.clinic.ChatHistoryActivity;
import com.ts.zlzs.ui.clinic.ClinicActivity;
import com.ts.zlzs.ui.clinic.CreateRecordActivity;
import com.ts.zlzs.ui.clinic.ImChatActivity;
import com.ts.zlzs.ui.clinic.ReportActivity;
import com.ts.zlzs.ui.cliniccenter.AddPhoneServiceRecord;
import com.ts.zlzs.ui.cliniccenter.ClinicCenterActivity;
import com.ts.zlzs.ui.cliniccenter.DoctorsStoreCodeActivity;
import com.ts.zlzs.ui.cliniccenter.LocalPatientsActivity;
import com.ts.zlzs.ui.cliniccenter.NewPatientsActivity;
import com.ts.zlzs.ui.cliniccenter.OfficesSettingActivity;
import com.ts.zlzs.ui.cliniccenter.ServiceRecordsActivity;
import com.ts.zlzs.ui.cliniccenter.diseasesummary.DiseaseSummaryUploadActivity;
import com.ts.zlzs.ui.cliniccenter.diseasesummary.PatientSummaryActivity;
import com.ts.zlzs.ui.cliniccenter.diseasesummary.SearchDrugsActivity;
import com.ts.zlzs.ui.cliniccenter.microvideo.MVHomeActivity;
import com.ts.zlzs.ui.cliniccenter.microvideo.MVHomeStatusListActivity;
import com.ts.zlzs.ui.cliniccenter.microvideo.MVNoticeDetailsActivity;
import com.ts.zlzs.ui.cliniccenter.microvideo.MVProtocolActivity;
import com.ts.zlzs.ui.cliniccenter.microvideo.MVQuestionDetailsActivity;
import com.ts.zlzs.ui.cliniccenter.microvideo.MVRecoderActivity;
import com.ts.zlzs.ui.cliniccenter.microvideo.MVUploadManageActivity;
import com.ts.zlzs.ui.cliniccenter.microvideo.WelcomeMVActivity;
import com.ts.zlzs.ui.cliniccenter.recommendation.RecommendDetailActivity;
import com.ts.zlzs.ui.dialog.LockMsgDialog;
import com.ts.zlzs.ui.doctormusic.DocMusicActivity;
import com.ts.zlzs.ui.doctormusic.DocMusicAllTopicsActivity;
import com.ts.zlzs.ui.doctormusic.DocMusicDeptAudioActivity;
import com.ts.zlzs.ui.doctormusic.DocMusicPlayerAcitivity;
import com.ts.zlzs.ui.doctormusic.DocMusicRecordActivity;
import com.ts.zlzs.ui.doctormusic.DocMusicThematicListActivity;
import com.ts.zlzs.ui.download.activity.DataSetDownloadActivity;
import com.ts.zlzs.ui.index.DocumentContentActivity;
import com.ts.zlzs.ui.index.ToolsAndHandBookActivity;
import com.ts.zlzs.ui.index.bbs.AttentionBBSSectionActivity;
import com.ts.zlzs.ui.index.bbs.BBSListActivity;
import com.ts.zlzs.ui.index.bbs.ManageBBSSectionActivity;
import com.ts.zlzs.ui.index.bbs.NewsAndHotsBBSDetailsActivity;
import com.ts.zlzs.ui.index.bbs.PublishBBSActivity;
import com.ts.zlzs.ui.index.bingli.AddCaseActivity;
import com.ts.zlzs.ui.index.bingli.AddOrEditPatientCaseActivity;
import com.ts.zlzs.ui.index.bingli.CaseCenterActivity;
import com.ts.zlzs.ui.index.bingli.PatientCaseActivity;
import com.ts.zlzs.ui.index.bingli.SearchCaseResultActivity;
import com.ts.zlzs.ui.index.datapack.ClinicalDetailsActivity;
import com.ts.zlzs.ui.index.datapack.DataPackListActivity;
import com.ts.zlzs.ui.index.datapack.DataPackSearchActivity;
import com.ts.zlzs.ui.index.datapack.MedicateGuideDetailActivity;
import com.ts.zlzs.ui.index.datapack.MedicineClassActivity;
import com.ts.zlzs.ui.index.datapack.MedicineDetailsActivity;
import com.ts.zlzs.ui.index.datapack.PeiwuAndZhiNanActivity;
import com.ts.zlzs.ui.index.datapack.PeiwuDeatilsActivity;
import com.ts.zlzs.ui.index.datapack.WesternDeatilsActivity;
import com.ts.zlzs.ui.index.document.DocumentActivity;
import com.ts.zlzs.ui.index.download.CommonHintActivity;
import com.ts.zlzs.ui.index.search.SearchActivity;
import com.ts.zlzs.ui.index.search.SearchResultActivity;
import com.ts.zlzs.ui.lecture.ApplyLectureActivity;
import com.ts.zlzs.ui.lecture.LectureIndexActivity;
import com.ts.zlzs.ui.lecture.MyLectureActivity;
import com.ts.zlzs.ui.offline.OfflineAdvisoryActivity;
import com.ts.zlzs.ui.offline.OfflineAskMoreDetailsActivity;
import com.ts.zlzs.ui.offline.OfflineAskToMeDetailsActivity;
import com.ts.zlzs.ui.offline.OfflineClaimRuleActivity;
import com.ts.zlzs.ui.offline.OfflineDeptDetailsActivity;
import com.ts.zlzs.ui.offline.OfflineMyClaimActivity;
import com.ts.zlzs.ui.offline.OfflinePerformanceStatisticsActivity;
import com.ts.zlzs.ui.offline.OfflineQuestionClaimActivity;
import com.ts.zlzs.ui.offline.OfflineQuestionUpdatedReplyActivity;
import com.ts.zlzs.ui.offline.OfflineReplyDetailsActivity;
import com.ts.zlzs.ui.offline.OfflineReportActivity;
import com.ts.zlzs.ui.personal.MyExamActivity;
import com.ts.zlzs.ui.personal.TwoDimensionCodeActivity;
import com.ts.zlzs.ui.replytemplate.AddReplyTemplateActivity;
import com.ts.zlzs.ui.replytemplate.ReplyTemplateActivity;
import com.ts.zlzs.ui.voiceanswer.AnswerRecordActivity;
import com.ts.zlzs.ui.voiceanswer.VoiceAnswerActivity;
import com.ts.zlzs.ui.voiceanswer.VoiceAnswerRuleActivity;
import com.ts.zlzs.ui.voiceanswer.VoiceAnswerSpecialActivity;

import io.rong.imlib.model.Message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Most helpers take an Activity, because startActivityForResult exists only on Activity and
 * starting a screen from a non-Activity Context without FLAG_ACTIVITY_NEW_TASK fails at runtime.
 * Three methods accept a plain Context: the two call launchers and the lock-message helper, and
 * the lock-message helper adds that flag itself.
 */
public class ActivityNavigator {
    /**
     * The order matters here: finish() runs first and the animation helper runs second, because
     * Android only lets a closing activity override its pending transition right after finish().
     * Use this instead of a bare activity.finish() wherever the screen should close with the
     * helper's push animation.
     */
    public static void finish(Activity activity) {
        activity.finish();
        AnimationHelper.pushRightInAndOut(activity);
    }

    /**
     * Sends both the link and the title as String extras. Null values are allowed and stored as
     * null extras, so the web screen must handle a missing link or title itself.
     */
    public static void toAPPWeb(Activity activity, String link, String title) {
        Intent mIntent = new Intent(activity, APPWebActivity.class);
        mIntent.putExtra("link", link);
        mIntent.putExtra("title", title);
        activity.startActivity(mIntent);
    }

    /**
     * Builds the Intent in two steps, an empty Intent followed by setClass. This reaches the same
     * preview screen as the constructor form used elsewhere, and the URL travels under the key
     * url.
     */
    public static void toDocumentPreview(Activity activity, String url) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.setClass(activity, DocumentPreviewActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Plain login entry. The login screen still receives noPsd, set explicitly to false, rather
     * than finding the extra missing.
     */
    public static void toLogin(Activity activity) {
        toLogin(activity, false);
    }

    /**
     * The flag is stored under the short key noPsd, not under the parameter's name, so the login
     * screen must read noPsd.
     */
    public static void toLogin(Activity activity, boolean noPassword) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("noPsd", noPassword);
        activity.startActivity(intent);
    }

    /**
     * Adds no extras. Whatever the registration screen sets with setResult comes back to the
     * caller's onActivityResult tagged with the caller's own code.
     */
    public static void toRegister(Activity activity, int code) {
        Intent intent = new Intent(activity, RegisterActivity.class);
        activity.startActivityForResult(intent, code);
    }

    public static void toFindPwd(Activity activity) {
        Intent intent = new Intent(activity, FindPwdActivity.class);
        activity.startActivity(intent);
    }

    public static void toBingliCenter(Activity activity) {
        Intent intent = new Intent(activity, CaseCenterActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The search term goes under the all-lowercase key keyword. The general search result helper
     * below uses keyWord instead, and because extra keys are case-sensitive, the two result
     * screens are not interchangeable.
     */
    public static void toSearchCaseResult(Activity activity, String keyWord) {
        Intent intent = new Intent(activity, SearchCaseResultActivity.class);
        intent.putExtra("keyword", keyWord);
        activity.startActivity(intent);
    }


    public static void toAddBingli(Activity activity) {
        Intent intent = new Intent(activity, AddCaseActivity.class);
        activity.startActivity(intent);
    }


    /**
     * The patient identifier is passed as a String under user_code. The same key is reused by the
     * add-or-edit helper below, so both case screens read the same name.
     */
    public static void toPatientBingli(Activity activity, String user_code) {
        Intent intent = new Intent(activity, PatientCaseActivity.class);
        intent.putExtra("user_code", user_code);
        activity.startActivity(intent);
    }

    /**
     * image_list is cast to ArrayList because putStringArrayListExtra requires that type. Callers
     * must pass an ArrayList or null, since any other List implementation fails the cast with a
     * ClassCastException before the screen starts. is_edit tells the target whether it is editing
     * or adding.
     */
    public static void toAddOrEditPatientCase(Activity activity, boolean isEdit, List<String> image_list, String user_code) {
        Intent intent = new Intent(activity, AddOrEditPatientCaseActivity.class);
        intent.putExtra("is_edit", isEdit);
        intent.putStringArrayListExtra("image_list", (ArrayList<String>) image_list);
        intent.putExtra("user_code", user_code);
        activity.startActivity(intent);
    }

    public static void toSearch(Activity activity) {
        Intent intent = new Intent(activity, SearchActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The key here is keyWord with a capital W. Compare toSearchCaseResult, which uses keyword for
     * a different screen.
     */
    public static void toSearchResult(Activity activity, String keyWord) {
        Intent intent = new Intent(activity, SearchResultActivity.class);
        intent.putExtra("keyWord", keyWord);
        activity.startActivity(intent);
    }


    /**
     * isList is a plain boolean extra that the section screen reads to choose its mode. Omitting
     * this helper's argument is not possible, so the receiver never sees the default.
     */
    public static void toAttentionBBSSection(Activity activity, boolean isList) {
        Intent intent = new Intent(activity, AttentionBBSSectionActivity.class);
        intent.putExtra("isList", isList);
        activity.startActivity(intent);
    }


    /**
     * The display name travels under title rather than name, alongside the forum id fid.
     */
    public static void toBBSListOtherDetailsActivity(Activity activity, String fid, String name) {
        Intent intent = new Intent(activity, NewsAndHotsBBSDetailsActivity.class);
        intent.putExtra("fid", fid);
        intent.putExtra("title", name);
        activity.startActivity(intent);
    }

    public static void toManageBBSSection(Activity activity) {
        Intent intent = new Intent(activity, ManageBBSSectionActivity.class);
        activity.startActivity(intent);
    }

    public static void toBBSList(Activity activity, String fid) {
        Intent intent = new Intent(activity, BBSListActivity.class);
        intent.putExtra("fid", fid);
        activity.startActivity(intent);
    }

    /**
     * The type list is cast to Serializable to pick the Serializable overload of putExtra. The
     * list passed must actually implement Serializable (ArrayList does), or the cast throws.
     * typerequired is sent as an int, so the receiver must read it with getIntExtra.
     */
    public static void toPublishBBS(Activity activity, String fid, List<BBSType> datas, int typerequired) {
        Intent intent = new Intent(activity, PublishBBSActivity.class);
        intent.putExtra("fid", fid);
        intent.putExtra("types", (Serializable) datas);
        intent.putExtra("typerequired", typerequired);
        activity.startActivity(intent);
    }

    public static void toToolsAndHandBook(Activity activity) {
        Intent intent = new Intent(activity, ToolsAndHandBookActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The int type is the only extra. The datapack helpers below reuse the same key type, so one
     * int travels through the list, search and detail screens of a datapack flow.
     */
    public static void toPeiWuOrGuide(Activity activity, int type) {
        Intent intent = new Intent(activity, PeiwuAndZhiNanActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    /**
     * The id goes under medicine_id and the display name under title, so the receiver reads
     * neither by its parameter name.
     */
    public static void toPeiWuDetails(Activity activity, int id, int type, String name) {
        Intent intent = new Intent(activity, PeiwuDeatilsActivity.class);
        intent.putExtra("medicine_id", id);
        intent.putExtra("type", type);
        intent.putExtra("title", name);
        activity.startActivity(intent);
    }

    public static void toDataPackSearch(Activity activity, int type) {
        Intent intent = new Intent(activity, DataPackSearchActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    /**
     * gid, title and type are three separate extras. gid and type are ints, so reading either one
     * as a String on the receiving side returns null.
     */
    public static void toMedicateGuideDetail(Activity activity, int gid, String title, int type) {
        Intent intent = new Intent(activity, MedicateGuideDetailActivity.class);
        intent.putExtra("gid", gid);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    /**
     * mid identifies the medicine for this detail screen. Note that toPeiWuDetails,
     * toClinicalDetails and toWesternDeatils use medicine_id instead.
     */
    public static void toMedicineDetails(Activity activity, int mid, int type, String title) {
        Intent intent = new Intent(activity, MedicineDetailsActivity.class);
        intent.putExtra("mid", mid);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    public static void toDocument(Activity activity) {
        Intent intent = new Intent(activity, DocumentActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The int id is stored under the uppercase key S_ID, while the other two keys are lowercase.
     * The receiver must match that exact casing.
     */
    public static void toDataPackList(Activity activity, int s_id, String title_name, int type) {
        Intent intent = new Intent(activity, DataPackListActivity.class);
        intent.putExtra("S_ID", s_id);
        intent.putExtra("title_name", title_name);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    /**
     * Uses the same three keys (medicine_id, title, type) as toWesternDeatils but targets a
     * different screen. The order of the putExtra calls has no effect on what the receiver reads.
     */
    public static void toClinicalDetails(Activity activity, int medicine_id, String title, int type) {
        Intent intent = new Intent(activity, ClinicalDetailsActivity.class);
        intent.putExtra("medicine_id", medicine_id);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    public static void toMedicineClassList(Activity activity, int type) {
        Intent intent = new Intent(activity, MedicineClassActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    /**
     * The text goes under hints (plural) and the int img under icon. The caller receives the hint
     * screen's outcome in onActivityResult with the request code it passed.
     */
    public static void toCommonHint(Activity activity, String hint, int img, int requestCode, int type) {
        Intent intent = new Intent(activity, CommonHintActivity.class);
        intent.putExtra("hints", hint);
        intent.putExtra("icon", img);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The int type is stored as downloadDbType, and the download screen reads it under that key.
     */
    public static void toDownLoadCenter(Activity activity, int type) {
        Intent intent = new Intent(activity, DataSetDownloadActivity.class);
        intent.putExtra("downloadDbType", type);
        activity.startActivity(intent);
    }

    public static void toClinicCenterActivity(Activity activity) {
        Intent intent = new Intent(activity, ClinicCenterActivity.class);
        activity.startActivity(intent);
    }

    public static void toOfficesSettingActivity(Activity activity) {
        Intent intent = new Intent(activity, OfficesSettingActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Both values are Strings. dbPath is handed over as given and not checked here, so an empty or
     * wrong path only shows up inside the content screen.
     */
    public static void toDocumentContentActivity(Activity activity, String dbPath, String title) {
        Intent intent = new Intent(activity, DocumentContentActivity.class);
        intent.putExtra("dbPath", dbPath);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }


    /**
     * needToLogin is sent under the key firstLogin, so the clinic screen reads it by that name.
     */
    public static void toClinicActivity(Activity activity, boolean needToLogin) {
        Intent intent = new Intent(activity, ClinicActivity.class);
        intent.putExtra("firstLogin", needToLogin);
        activity.startActivity(intent);
    }

    /**
     * The conversation object goes under patient_info. The chat-history and create-record helpers
     * use the same key, so all three screens read the conversation the same way.
     */
    public static void toImChatActivity(Activity activity, ConversationItem info) {
        Intent intent = new Intent(activity, ImChatActivity.class);
        intent.putExtra("patient_info", info);
        activity.startActivity(intent);
    }

    /**
     * is_history and ask_back are two independent booleans, and any of the four combinations can
     * be passed.
     */
    public static void toChatHistoryActivity(Activity activity, ConversationItem info, boolean isHistory, boolean askBack) {
        Intent intent = new Intent(activity, ChatHistoryActivity.class);
        intent.putExtra("patient_info", info);
        intent.putExtra("is_history", isHistory);
        intent.putExtra("ask_back", askBack);
        activity.startActivity(intent);
    }

    /**
     * isEdit is a boxed Boolean, so Java's overload resolution picks putExtra(String,
     * Serializable) rather than the boolean overload. A null isEdit is stored as a null extra
     * instead of being unboxed, which means this call never throws on null.
     */
    public static void toCreateRecordActivity(Activity activity, ConversationItem patientInfo,String id,String summary, Boolean isEdit) {
        Intent intent = new Intent(activity, CreateRecordActivity.class);
        intent.putExtra("patient_info",patientInfo);
        intent.putExtra("isEdit",isEdit);
        intent.putExtra("summary",summary);
        intent.putExtra("id",id);
        activity.startActivity(intent);
    }

    /**
     * The openid string identifies the subject of the report. The result comes back to the caller
     * with the caller-supplied requestCode.
     */
    public static void toReportActivity(Activity activity, String openid,int requestCode) {
        Intent intent = new Intent(activity, ReportActivity.class);
        intent.putExtra("openid",openid);
        activity.startActivityForResult(intent,requestCode);
    }

    /**
     * The extras are the same as in toClinicalDetails. Only the target screen differs, so a caller
     * switching between the two changes nothing but the method.
     */
    public static void toWesternDeatils(Activity activity, int medicine_id,int type,String title) {
        Intent intent = new Intent(activity, WesternDeatilsActivity.class);
        intent.putExtra("type",type);
        intent.putExtra("medicine_id",medicine_id);
        intent.putExtra("title",title);
        activity.startActivity(intent);
    }

    public static void toServiceRecordsActivity(Activity activity, String openid) {
        Intent intent = new Intent(activity, ServiceRecordsActivity.class);
        intent.putExtra("openid",openid);
        activity.startActivity(intent);
    }

    /**
     * As in toCreateRecordActivity, the boxed Boolean isEdit goes through the Serializable
     * overload, so a null value is allowed and stored as null.
     */
    public static void toAddPhoneServiceRecord(Activity activity,String openid,String content,Boolean isEdit,String summary) {
        Intent intent = new Intent(activity, AddPhoneServiceRecord.class);
        intent.putExtra("openid",openid);
        intent.putExtra("content",content);
        intent.putExtra("isEdit",isEdit);
        intent.putExtra("summary",summary);
        activity.startActivity(intent);
    }

    public static void toTwoDimensionCodeActivity(Activity activity) {
        Intent intent = new Intent(activity,TwoDimensionCodeActivity.class);
        activity.startActivity(intent);

    }

    public static void toNewPatientsActivity(Activity activity) {
        Intent intent = new Intent(activity,NewPatientsActivity.class);
        activity.startActivity(intent);

    }
    public static void toMyExamActivity(Activity activity) {
        Intent intent = new Intent(activity,MyExamActivity.class);
        activity.startActivity(intent);

    }


    /**
     * The question id is a String under questionId. The question-details and recording helpers
     * below use the same key.
     */
    public static void toMVNoticeDetailsActivity(Activity activity, String questionId){
        Intent intent = new Intent(activity, MVNoticeDetailsActivity.class);
        intent.putExtra("questionId",questionId);

        activity.startActivity(intent);
    }
    public static void toMVProtocolActivity(Activity activity){
        Intent intent = new Intent(activity, MVProtocolActivity.class);
        activity.startActivity(intent);
    }

    public static void toMVWelcomeActivity(Activity activity){
        Intent intent = new Intent(activity, WelcomeMVActivity.class);
        activity.startActivity(intent);
    }
    public static void toMVHomeActivity(Activity activity){
        Intent intent = new Intent(activity, MVHomeActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The status is passed as a String, not an int, so the list screen must read it with
     * getStringExtra.
     */
    public static void toMVHomeStatusActivity(Activity activity,String status){
        Intent intent = new Intent(activity, MVHomeStatusListActivity.class);
        intent.putExtra("status",status);
        activity.startActivity(intent);
    }

    /**
     * isClaim travels with questionId. When a caller has no claim state to pass, it must still
     * choose true or false, because the parameter is primitive.
     */
    public static void toMVQuestDetailsActivity(Activity activity,String questionId,boolean isClaim){
        Intent intent = new Intent(activity, MVQuestionDetailsActivity.class);
        intent.putExtra("questionId",questionId);
        intent.putExtra("isClaim",isClaim);
        activity.startActivity(intent);
    }
    /**
     * The title is stored under questionName, not questTitle, and the id under questionId.
     */
    public static void toMVRecordingActivity(Activity activity,String questTitle,String questId){
        Intent intent = new Intent(activity, MVRecoderActivity.class);
        intent.putExtra("questionName",questTitle);
        intent.putExtra("questionId",questId);
        activity.startActivity(intent);
    }

    /**
     * The path is stored under the key fliePath exactly as written. The upload screen must read
     * that same key, or it gets null.
     */
    public static void toMVUploadManagerActivity(Activity activity,String filePath){
        Intent intent = new Intent(activity, MVUploadManageActivity.class);
        intent.putExtra("fliePath",filePath);
        activity.startActivity(intent);
    }

    public static void toLectureIndex(Activity activity) {
        Intent intent = new Intent(activity, LectureIndexActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Only request code 100 starts for a result. With 100, onActivityResult later receives 100.
     * With any other value, for example 5, the screen starts normally, no result comes back, and
     * the 5 is discarded.
     */
    public static void toApplyLecture(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ApplyLectureActivity.class);
        if (requestCode == 100) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    public static void toMyLecture(Activity activity) {
        Intent intent = new Intent(activity, MyLectureActivity.class);
        activity.startActivity(intent);
    }

    public static void toLocalPatients(Activity activity){
        Intent intent = new Intent(activity, LocalPatientsActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Delegates to the call screen's own static launcher instead of building an Intent here,
     * passing the incoming call data and the literal 0 unchanged.
     */
    public static void toLaunchAVChatActivity(Context context,AVChatData data) {
        AVChatActivity.launch(context,data,0);
    }

    /**
     * Delegates to the call screen's start method with the account, the caller's type and the
     * literal 1. Nothing is validated before the hand-off.
     */
    public static void toStartAVChatActivity(Context context,String account,int type) {
        AVChatActivity.start(context,account, type,1);
    }

    public static void toCircleAddFriend(Activity activity) {
        Intent intent = new Intent(activity, CircleAddFriendActivity.class);
        activity.startActivity(intent);
    }

    public static void toCircleAddFriendList(Activity activity, String type) {
        Intent intent = new Intent(activity, CircleAddFriendListActivity.class);
        intent.putExtra("type",type);
        activity.startActivity(intent);
    }

    public static void toCircleSearchFriendList(Activity activity) {
        Intent intent = new Intent(activity, CircleSearchFriendListActivity.class);
        activity.startActivity(intent);
    }

    public static void toCircleMessageSetting(Activity activity) {
        Intent intent = new Intent(activity, CircleMessageSettingActivity.class);
        activity.startActivity(intent);
    }

    public static void toCircleMessageCenter(Activity activity) {
        Intent intent = new Intent(activity, CircleMessageCenterActivity.class);
        activity.startActivity(intent);
    }

    public static void toCircleContacts(Activity activity) {
        Intent intent = new Intent(activity, CircleContactsActivity.class);
        activity.startActivity(intent);
    }

    public static void toCircleSelectContacts(Activity activity) {
        Intent intent = new Intent(activity, CircleSelectContactsActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The parameter is already declared as an ArrayList, so no cast is needed for
     * putStringArrayListExtra, unlike toAddOrEditPatientCase.
     */
    public static void toCircleCreateGroups(Activity activity, ArrayList<String> memberIdList) {
        Intent intent = new Intent(activity, CircleCreateGroupActivity.class);
        intent.putStringArrayListExtra("memberIdList",memberIdList);
        activity.startActivity(intent);
    }

    /**
     * Both values are Strings under groupId and groupPortrait. The QR-code helper reuses the
     * groupPortrait key.
     */
    public static void toCircleGroupsDetails(Activity activity, String groupId, String groupPortrait) {
        Intent intent = new Intent(activity,CircleGroupDetailActivity.class);
        intent.putExtra("groupId",groupId);
        intent.putExtra("groupPortrait",groupPortrait);
        activity.startActivity(intent);
    }


    public static void toCircleGroupsMemberHome(Activity activity, String uId) {
        Intent intent = new Intent(activity, CircleGroupMemberHomeActivity.class);
        intent.putExtra("uId",uId);
        activity.startActivity(intent);
    }

    /**
     * The member list is cast to Serializable and sent under membersBeen, so the list must be a
     * Serializable implementation such as ArrayList. The group id uses the key groupId, while
     * toCircleRemoveMember and toCircleReport use lowercase groupid.
     */
    public static void toCircleGroupsMemberAll(Activity activity, String groupid, List<GroupInfo.MemberItem> memberList, boolean isCreat) {
        Intent intent = new Intent(activity, CircleGroupAllMemberActivity.class);
        intent.putExtra("groupId",groupid);
        intent.putExtra("membersBeen", (Serializable) memberList);
        intent.putExtra("isCreat",isCreat);
        activity.startActivity(intent);
    }

    /**
     * The group name is stored under groupName, with a capital N, which differs from the lowercase
     * parameter name.
     */
    public static void toCircleGroupsQrCode(Activity activity, String qrCodePath, String groupPortrait,String groupname) {
        Intent intent = new Intent(activity,CircleGroupQRCodeActivity.class);
        intent.putExtra("qrCodePath",qrCodePath);
        intent.putExtra("groupPortrait",groupPortrait);
        intent.putExtra("groupName",groupname);
        activity.startActivity(intent);
    }

    /**
     * The display name is stored under fName, and the friend id under fid.
     */
    public static void toCircleFriendVerification(Activity activity, String fid,String name) {
        Intent intent = new Intent(activity,CircleFriendVerificationActivity.class);
        intent.putExtra("fid",fid);
        intent.putExtra("fName",name);
        activity.startActivity(intent);
    }


    public static void toFriendSettingCircle(Activity activity, DoctorInfo memberInfoBean) {
        Intent intent = new Intent(activity,CircleFriendSettingActivity.class);
        intent.putExtra("memberInfoBean",memberInfoBean);
        activity.startActivity(intent);
    }


    /**
     * The request code is fixed at 3, so the caller's onActivityResult must check for 3 to see the
     * removal result. The member list is cast to Serializable under membersBeanList.
     */
    public static void toCircleRemoveMember(Activity activity, String groupid, List<GroupInfo.MemberItem> memberList) {
        Intent intent = new Intent(activity,CircleRemoveMemberActivity.class);
        intent.putExtra("groupid",groupid);
        intent.putExtra("membersBeanList", (Serializable) memberList);
        activity.startActivityForResult(intent, 3);
    }

    public static void toCircleReport(Activity activity, String groupid) {
        Intent intent = new Intent(activity,CircleReportActivity.class);
        intent.putExtra("groupid",groupid);
        activity.startActivity(intent);
    }

    public static void toCircleReportSuccess(Activity activity) {
        Intent intent = new Intent(activity,CircleReportSuccessActivity.class);
        activity.startActivity(intent);
    }

    /**
     * This helper and toCircleSelectConversationForRecommend open the same screen. The type extra
     * is what tells the screen which mode it is in. The single String imageUrlList is sent under
     * imageUrl.
     */
    public static void toCircleSelectConversationForShare(Activity activity, String activityType, String shareUrl, String title, String description, String imageUrlList) {
        Intent intent = new Intent(activity,CircleSelectConversationActivity.class);
        intent.putExtra("type",activityType);
        intent.putExtra("shareUrl",shareUrl);
        intent.putExtra("title",title);
        intent.putExtra("description",description);
        intent.putExtra("imageUrl",imageUrlList);
        activity.startActivity(intent);
    }

    /**
     * The recommend variant sends only the doctor object and type. The share-related keys
     * (shareUrl, title, description, imageUrl) are absent, so the screen reads null for them.
     */
    public static void toCircleSelectConversationForRecommend(Activity activity, DoctorInfo memberInfoBean, String activityType) {
        Intent intent = new Intent(activity,CircleSelectConversationActivity.class);
        intent.putExtra("memberInfoBean",memberInfoBean);
        intent.putExtra("type",activityType);
        activity.startActivity(intent);
    }

    public static void toCircleMyGroup(Activity activity) {
        Intent intent = new Intent(activity,CircleMyGroupActivity.class);
        activity.startActivity(intent);
    }


    /**
     * This is the base contact-search entry with only type set. The two variants below add share
     * or recommend extras to the same screen.
     */
    public static void toCircleContactSearch(Activity activity, String activityType) {
        Intent intent = new Intent(activity, CircleContactSearchActivity.class);
        intent.putExtra("type",activityType);
        activity.startActivity(intent);
    }
    /**
     * The extras are the same as in toCircleSelectConversationForShare, under identical keys. A
     * search started for sharing therefore carries the same payload as the conversation picker.
     */
    public static void toCircleContactSearchForShare(Activity activity, String activityType, String shareUrl, String title, String description, String imageUrlList) {
        Intent intent = new Intent(activity, CircleContactSearchActivity.class);
        intent.putExtra("type",activityType);
        intent.putExtra("shareUrl",shareUrl);
        intent.putExtra("title",title);
        intent.putExtra("description",description);
        intent.putExtra("imageUrl",imageUrlList);
        activity.startActivity(intent);
    }

    /**
     * Mirrors toCircleSelectConversationForRecommend, using memberInfoBean and type for the
     * contact-search screen.
     */
    public static void toCircleContactSearchForRecommend(Activity activity, DoctorInfo memberInfoBean, String activityType) {
        Intent intent = new Intent(activity, CircleContactSearchActivity.class);
        intent.putExtra("memberInfoBean",memberInfoBean);
        intent.putExtra("type",activityType);
        activity.startActivity(intent);
    }

    // Shows the message dialog when the screen is locked or the dialog is already active; returns whether the screen is locked.
    public static boolean toLockMsgDialog(Context context,int type,String sender_name,String content,long sendTime,Message rymessage,IMMessage yxmessage){
        // The lock state is read once at entry. The same value decides whether the dialog starts
        // and is also the value returned, so the two always agree.
        KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean isLocked = mKeyguardManager.inKeyguardRestrictedInputMode();
        if(isLocked){
            Intent lockDialog = new Intent(context,LockMsgDialog.class);
            // The flag is required because this helper takes a plain Context, which may not be an
            // Activity. Starting an activity from a non-Activity Context without
            // FLAG_ACTIVITY_NEW_TASK throws at runtime.
            lockDialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            lockDialog.putExtra("from", type);
            lockDialog.putExtra("name", sender_name);
            lockDialog.putExtra("content", content);
            lockDialog.putExtra("time", sendTime);
            // Both message objects are always attached, one from each messaging library. Callers
            // pass the one they have and may pass null for the other, which is stored as a null
            // extra.
            lockDialog.putExtra("rymessage", rymessage);
            lockDialog.putExtra("yxmessage", yxmessage);
            context.startActivity(lockDialog);
        }else{
            // When the screen is unlocked, the dialog is re-sent only if the dialog class's static
            // active flag is set. This lets a dialog that is already showing receive the new
            // message, while an unlocked device with no dialog gets nothing.
            if(LockMsgDialog.active){
                Intent lockDialog = new Intent(context,LockMsgDialog.class);
                lockDialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                lockDialog.putExtra("from", type);
                lockDialog.putExtra("name", sender_name);
                lockDialog.putExtra("content", content);
                lockDialog.putExtra("time", sendTime);
                lockDialog.putExtra("rymessage", rymessage);
                lockDialog.putExtra("yxmessage", yxmessage);
                context.startActivity(lockDialog);
            }
        }
        // The return value reflects only the lock state. When unlocked with the dialog active, the
        // dialog starts but the method still returns false.
        return isLocked;

    }

    /**
     * A single URL string is stored under the plural key video_urls.
     */
    public static void toPlayVideoActivity(Activity activity, String targetUrl) {
        Intent intent = new Intent(activity, CirclePlayVideoActivity.class);
        intent.putExtra("video_urls",targetUrl);
        activity.startActivity(intent);
    }

    public static void toRecommendDetail(Activity activity){
        Intent intent = new Intent(activity,RecommendDetailActivity.class);
        activity.startActivity(intent);
    }

    /**
     * tabPos is the int tab index the offline screen reads to pick its starting tab.
     */
    public static void toOfflineActivity(Activity activity, int tabPos) {
        Intent intent = new Intent(activity, OfflineAdvisoryActivity.class);
        intent.putExtra("tabPos",tabPos);
        activity.startActivity(intent);
    }

    /**
     * The short overload sets only fromType. The receiver then reads null for tid and pid, and
     * must treat that as the case where no topic or post was given.
     */
    public static void toOfflineQuestionClaimActivity(Activity activity, int fromType) {
        Intent intent = new Intent(activity, OfflineQuestionClaimActivity.class);
        intent.putExtra("fromType",fromType);
        activity.startActivity(intent);
    }


    /**
     * Adds tid and pid as Strings on top of fromType for the same claim screen.
     */
    public static void toOfflineQuestionClaimActivity(Activity activity, int fromType,String tid,String pid) {
        Intent intent = new Intent(activity, OfflineQuestionClaimActivity.class);
        intent.putExtra("fromType",fromType);
        intent.putExtra("tid",tid);
        intent.putExtra("pid",pid);
        activity.startActivity(intent);
    }

    public static void toOfflineClaimRuleActivity(Activity activity, String claimRuleContent) {
        Intent intent = new Intent(activity, OfflineClaimRuleActivity.class);
        intent.putExtra("content",claimRuleContent);
        activity.startActivity(intent);
    }

    public static void toOfflineMyClaimActivity(Activity activity) {
        Intent intent = new Intent(activity, OfflineMyClaimActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The request code is fixed at 17. topicBean and replyBean are both sent, and the reply
     * screen's result reaches the caller's onActivityResult under 17.
     */
    public static void toOfflineQuestionUpdatedReplyActivity(Activity activity, int type, ConsultPost topicBean,ConsultDetail replyBean) {
        Intent intent = new Intent(activity, OfflineQuestionUpdatedReplyActivity.class);
        intent.putExtra("type",type);
        intent.putExtra("topicBean",topicBean);
        intent.putExtra("replyBean",replyBean);
        activity.startActivityForResult(intent,17);
    }

    public static void toOfflineDeptDetailsActivity(Activity activity, String tid) {
        Intent intent = new Intent(activity, OfflineDeptDetailsActivity.class);
        intent.putExtra("tid",tid);
        activity.startActivity(intent);
    }

    /**
     * The index is stored under the key postion, alongside the id list under tidList. The list is
     * cast to Serializable, so it must be a Serializable implementation such as ArrayList, or the
     * cast throws.
     */
    public static void toOfflineAskToMeDetailsActivity(Activity activity, String tid, int postion, List<String> tidList) {
        Intent intent = new Intent(activity, OfflineAskToMeDetailsActivity.class);
        intent.putExtra("tid",tid);
        intent.putExtra("postion",postion);
        intent.putExtra("tidList", (Serializable) tidList);
        activity.startActivity(intent);
    }

    public static void toOfflinePerformanceStatisticsActivity(Activity activity){
        Intent intent = new Intent(activity, OfflinePerformanceStatisticsActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Same three extras and keys as toOfflineAskToMeDetailsActivity, but a different target
     * screen.
     */
    public static void toOfflineAskedDetailsActivity(Activity activity, String tid, int postion, List<String> tidList) {
        Intent intent = new Intent(activity, OfflineAskMoreDetailsActivity.class);
        intent.putExtra("tid",tid);
        intent.putExtra("postion",postion);
        intent.putExtra("tidList", (Serializable) tidList);
        activity.startActivity(intent);
    }

    public static void toOfflineReplyDetailsActivity(Activity activity,  String tid) {
        Intent intent = new Intent(activity, OfflineReplyDetailsActivity.class);
        intent.putExtra("tid",tid);
        activity.startActivity(intent);
    }

    public static void toOfflineReportActivity(Activity activity, String tid) {
        Intent intent = new Intent(activity, OfflineReportActivity.class);
        intent.putExtra("tid",tid);
        activity.startActivity(intent);
    }

    public static void toDoctorsStoreCodeActivity(Activity activity,  String qrCodeUrl) {
        Intent intent = new Intent(activity, DoctorsStoreCodeActivity.class);
        intent.putExtra("qrCodeUrl",qrCodeUrl);
        activity.startActivity(intent);
    }

    /**
     * The boolean goes under isSpecialQuestion, the int tag under answer_record_tag and the id
     * under answer_record_tid. This overload starts without expecting a result.
     */
    public static void toAnswerRecord(Activity activity, int tag, String tid, boolean isSPECIAL_ANSWER) {
        Intent intent = new Intent(activity,AnswerRecordActivity.class);
        intent.putExtra("isSpecialQuestion",isSPECIAL_ANSWER);
        intent.putExtra("answer_record_tag",tag);
        intent.putExtra("answer_record_tid",tid);
        activity.startActivity(intent);
    }

    /**
     * Identical extras to the overload above, but started for a result with the caller's
     * requestCode.
     */
    public static void toAnswerRecord(Activity activity, int tag, String tid, boolean isSPECIAL_ANSWER,int requestCode) {
        Intent intent = new Intent(activity,AnswerRecordActivity.class);
        intent.putExtra("isSpecialQuestion",isSPECIAL_ANSWER);
        intent.putExtra("answer_record_tag",tag);
        intent.putExtra("answer_record_tid",tid);
        activity.startActivityForResult(intent, requestCode);
    }


    public static void toVoiceAnswerActivity(Activity activity, int pos) {
        Intent intent = new Intent(activity,VoiceAnswerActivity.class);
        intent.putExtra("pos",pos);
        activity.startActivity(intent);
    }

    /**
     * The two Strings are stored under voiceTitle and voiceTid, not under the parameter names
     * title and tid.
     */
    public static void toVoiceAnswerRuleActivity(Activity activity, String title, String tid) {
        Intent intent = new Intent(activity,VoiceAnswerRuleActivity.class);
        intent.putExtra("voiceTitle",title);
        intent.putExtra("voiceTid",tid);
        activity.startActivity(intent);
    }

    public static void toVoiceAnswerSpecialActivity(Activity activity, String tid) {
        Intent intent = new Intent(activity,VoiceAnswerSpecialActivity.class);
        intent.putExtra("tid",tid);
        activity.startActivity(intent);
    }

    public static void toPatientSummaryActivity(Activity activity) {
        Intent intent = new Intent(activity,PatientSummaryActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Defaults the request code to 1121. A caller using this overload must check for 1121 in
     * onActivityResult.
     */
    public static void toDiseaseSummaryUploadActivity(Activity activity, String idStr, TransactionRecord.WechatProfile userinfoBean) {
        toDiseaseSummaryUploadActivity(activity,idStr,userinfoBean, 1121);
    }
    public static void toDiseaseSummaryUploadActivity(Activity activity, String idStr, TransactionRecord.WechatProfile userinfoBean,int code) {
        Intent intent = new Intent(activity,DiseaseSummaryUploadActivity.class);
        intent.putExtra("summaryId",idStr);
        intent.putExtra("userinfoBean",userinfoBean);
        activity.startActivityForResult(intent,code);
    }

    /**
     * The request code is fixed at 1102. The drug list is cast to Serializable under myDrugs, so
     * it must be a Serializable implementation such as ArrayList.
     */
    public static void toSearchDrugs(Activity activity, List<UserBrief> myDrugs) {
        Intent intent = new Intent(activity,SearchDrugsActivity.class);
        intent.putExtra("myDrugs", (Serializable) myDrugs);
        activity.startActivityForResult(intent,1102);
    }

    public static void toDocMusicActivity(Activity activity) {
        Intent intent = new Intent(activity,DocMusicActivity.class);
        activity.startActivity(intent);
    }

    public static void toDocMusicAllTopicsActivity(Activity activity, String dptCode, String title) {
        Intent intent = new Intent(activity,DocMusicAllTopicsActivity.class);
        intent.putExtra("id",dptCode);
        intent.putExtra("name",title);
        activity.startActivity(intent);
    }

    public static void toDocMusicDeptAudioActivity(Activity activity, String dptCode, String title) {
        Intent intent = new Intent(activity,DocMusicDeptAudioActivity.class);
        intent.putExtra("id",dptCode);
        intent.putExtra("name",title);
        activity.startActivity(intent);
    }

    public static void toDocMusicThematicListActivity(Activity activity) {
        Intent intent = new Intent(activity,DocMusicThematicListActivity.class);
        activity.startActivity(intent);
    }

    /**
     * progress and duration are passed as ints so the player can resume from the caller's
     * position, for example progress 30000 of duration 180000 in whatever units the caller uses.
     */
    public static void toDocMusicPlayerActivity(Activity activity, View v,int progress, int duration) {
        Intent intent = new Intent(activity,DocMusicPlayerAcitivity.class);
        intent.putExtra("progress",progress);
        intent.putExtra("duration",duration);
        // Shared-element scene transitions exist only from API 21 (Lollipop). On those versions,
        // view v is animated into the player under the doc_music_transition name, and the player's
        // matching view must carry that same transition name for the animation to connect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.startActivity(intent,
                    ActivityOptionsCompat.makeSceneTransitionAnimation(
                            activity,
                            v,
                            activity.getString(R.string.doc_music_transition))
                            .toBundle());
        } else {
            // On older versions, the screen starts normally and the helper's alpha animation is
            // applied right after startActivity, which is the point where a pending transition can
            // be overridden.
            activity.startActivity(intent);
            AnimationHelper.alphaInAndOut(activity);
        }
    }

    public static void toDocMusicRecordActivity(Activity activity) {
        Intent intent = new Intent(activity,DocMusicRecordActivity.class);
        activity.startActivity(intent);
    }

    /**
     * isChoice is stored under the key isSend, and the template screen's choice returns under the
     * caller's requestCode.
     */
    public static void toReplyTemplateActivity(Activity activity,boolean isChoice ,int requestCode) {
        Intent intent = new Intent(activity,ReplyTemplateActivity.class);
        intent.putExtra("isSend",isChoice);
        activity.startActivityForResult(intent,requestCode);
    }

    /**
     * The template object goes under the key bean. The caller gets the outcome in onActivityResult
     * with its own requestCode.
     */
    public static void toAddReplyTemplateActivity(Activity activity, NoticeItem noticeItem,int requestCode) {
        Intent intent = new Intent(activity,AddReplyTemplateActivity.class);
        intent.putExtra("bean",noticeItem);
        activity.startActivityForResult(intent,requestCode);
    }

}
