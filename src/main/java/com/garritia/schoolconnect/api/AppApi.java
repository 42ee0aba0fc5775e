/*
 * Retrofit service interface in which each method describes one HTTP request, and Retrofit
 * generates the implementation. Relative paths resolve against the base URL of the Retrofit
 * instance that creates the service, while absolute URLs in annotations and the @Url parameter
 * ignore it. The calls group by path prefix: login and school data, fees and payments, file
 * uploads, exams and report cards, and parent messaging. Each method returns an unexecuted Call,
 * which the caller runs with execute or enqueue.
 */
package com.garritia.schoolconnect.api;

import com.garritia.schoolconnect.api.requestmodels.ActiveSessionRequest;
import com.garritia.schoolconnect.api.requestmodels.AttendanceRequest;
import com.garritia.schoolconnect.api.requestmodels.ConfirmFeesTransactionMainRequest;
import com.garritia.schoolconnect.api.requestmodels.EncryptionKeyRequest;
import com.garritia.schoolconnect.api.requestmodels.EventRequest;
import com.garritia.schoolconnect.api.requestmodels.ExamListRequest;
import com.garritia.schoolconnect.api.requestmodels.ForgotPassword;
import com.garritia.schoolconnect.api.requestmodels.GetAcademicYearRequest;
import com.garritia.schoolconnect.api.requestmodels.GetFeesDetailRequest;
import com.garritia.schoolconnect.api.requestmodels.GetSchoolFeatures;
import com.garritia.schoolconnect.api.requestmodels.IntitateFeesTransactionMainRequest;
import com.garritia.schoolconnect.api.requestmodels.LoginRequest;
import com.garritia.schoolconnect.api.requestmodels.MessageRequest;
import com.garritia.schoolconnect.api.requestmodels.NewChatRequest;
import com.garritia.schoolconnect.api.requestmodels.ReceiptsRequest;
import com.garritia.schoolconnect.api.requestmodels.ReportCardLinkRequest;
import com.garritia.schoolconnect.api.requestmodels.ReportCardPDFGenerateRequest;
import com.garritia.schoolconnect.api.requestmodels.ReportCardRequest;
import com.garritia.schoolconnect.api.requestmodels.SubmitHomeWorkRequest;
import com.garritia.schoolconnect.api.requestmodels.UpdateDeviceKeyRequest;
import com.garritia.schoolconnect.api.requestmodels.ViewExamMarkRequest;
import com.garritia.schoolconnect.api.requestmodels.ViewSubmissionRequest;
import com.garritia.schoolconnect.api.responsepojos.ActiveSessionResponse;
import com.garritia.schoolconnect.api.responsepojos.AttendanceResponse;
import com.garritia.schoolconnect.api.responsepojos.CommonResponse;
import com.garritia.schoolconnect.api.responsepojos.DeleteMessageResponse;
import com.garritia.schoolconnect.api.responsepojos.EncryptionResponse;
import com.garritia.schoolconnect.api.responsepojos.EventResponse;
import com.garritia.schoolconnect.api.responsepojos.ExamListResponse;
import com.garritia.schoolconnect.api.responsepojos.FeesDetailMainResponse;
import com.garritia.schoolconnect.api.responsepojos.FieldsConfigResponse;
import com.garritia.schoolconnect.api.responsepojos.FileUploadResponse;
import com.garritia.schoolconnect.api.responsepojos.ForgotPasswordResponse;
import com.garritia.schoolconnect.api.responsepojos.GetAcademicResponse;
import com.garritia.schoolconnect.api.responsepojos.GetAcademicResponseAll;
import com.garritia.schoolconnect.api.responsepojos.GetChatDetailsResponse;
import com.garritia.schoolconnect.api.responsepojos.GetChatListResponse;
import com.garritia.schoolconnect.api.responsepojos.GetNewChatResponse;
import com.garritia.schoolconnect.api.responsepojos.GetParentRoleResponse;
import com.garritia.schoolconnect.api.responsepojos.GetSchoolFeatureResponse;
import com.garritia.schoolconnect.api.responsepojos.GetServerTimeResponse;
import com.garritia.schoolconnect.api.responsepojos.GetSubjectRoleResponse;
import com.garritia.schoolconnect.api.responsepojos.InitiateTranscationHDFCMainResponse;
import com.garritia.schoolconnect.api.responsepojos.InitiateTranscationMainResponse;
import com.garritia.schoolconnect.api.responsepojos.LoginResponse;
import com.garritia.schoolconnect.api.responsepojos.ReceiptMainResponse;
import com.garritia.schoolconnect.api.responsepojos.ReportCardLinkResponse;
import com.garritia.schoolconnect.api.responsepojos.ReportCardResponse;
import com.garritia.schoolconnect.api.responsepojos.StudentProfileResponse;
import com.garritia.schoolconnect.api.responsepojos.SubmitHomeWorkResponse;
import com.garritia.schoolconnect.api.responsepojos.UpdateDeviceKeyResponse;
import com.garritia.schoolconnect.api.responsepojos.UserConfigResponse;
import com.garritia.schoolconnect.api.responsepojos.getMeetingResponse;

import java.io.File;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface AppApi {

    /**
     * Retrofit uses the passed string as the request URL, resolving it against the base URL only
     * if it is relative, so a config can come from any host.
     */
    @GET
    Call<FieldsConfigResponse> fieldsConfig(@Url String baseURL);

    /**
     * Absolute URL that ignores the base URL, returning the same response model as fieldsConfig.
     */
    @GET("https://schoolportal.example/parentJson/default.json")
    Call<FieldsConfigResponse> defaultFieldsConfig();

    /**
     * All four values go in the query string, and Retrofit omits any query parameter whose
     * argument is null.
     */
    @PUT("message/delete")
    Call<DeleteMessageResponse> deleteMessageFromServer(
            @Query("db") String dbName,
            @Query("parentID") String parentID,
            @Query(value = "messageType") String messageType,
            @Query("messageId") String messageId
    );

    /**
     * Shares its response model with getGetwayType and both payment init calls.
     */
    @POST("payment/forcecancel")
    Call<InitiateTranscationHDFCMainResponse> forcecancel(
            @Query(value = "paymentID") String paymentID,
            @Query(value = "requester") String requester,
            @Query(value = "reason") String reason
    );


    /**
     * Endpoints of this form send a request object as the whole body, converted by the Retrofit
     * instance's converter, and parse the reply into a typed response.
     */
    @POST("SchoolConnect/rest/school/v1/validateLogin")
    Call<LoginResponse> doLogin(@Body LoginRequest loginRequest);

    @POST("SchoolConnect/rest/school/v1/forgotPassword")
    Call<ForgotPasswordResponse> forgotPassword(@Body ForgotPassword forgotPassword);

    @POST("SchoolConnect/rest/school/v1/getFeatures")
    Call<GetSchoolFeatureResponse> getSchoolFeatures(@Body GetSchoolFeatures schoolFeatures);

    @POST("SchoolConnect/rest/school/v1/updateDeviceKey")
    Call<UpdateDeviceKeyResponse> updateDeviceKey(@Body UpdateDeviceKeyRequest updateDeviceKeyRequest);

    /**
     * getAcademicYearAll and getFeesDetails below take the same GetFeesDetailRequest type, so one
     * request object can serve both calls.
     */
    @POST("Fees/rest/fees/v1/getAcademicYear")
    Call<GetAcademicResponse> getAcademicYear(@Body GetAcademicYearRequest getAcademicYearRequest);

    @POST("Fees/rest/fees/v1/getAcademicYearWithFees")
    Call<GetAcademicResponseAll> getAcademicYearAll(@Body GetFeesDetailRequest feesDetailRequest);

    @POST("Fees/rest/fees/v1/getFeesDetails")
    Call<FeesDetailMainResponse> getFeesDetails(@Body GetFeesDetailRequest feesDetailRequest);

    /**
     * getGetwayType and both payment init calls send the same request model, so one
     * IntitateFeesTransactionMainRequest can be reused across them.
     */
    @POST("payment/gatewaytype")
    Call<InitiateTranscationHDFCMainResponse> getGetwayType(@Body IntitateFeesTransactionMainRequest intitateFeesTransactionMainRequest);

    @POST("Fees/rest/fees/v1/initiateFeesTransaction")
    Call<InitiateTranscationMainResponse> initiateFeesTransaction(@Body IntitateFeesTransactionMainRequest intitateFeesTransactionMainRequest);

    @POST("payment/init?requester=MobileApp")
    Call<InitiateTranscationHDFCMainResponse> initiateOtherFeesTransaction(@Body IntitateFeesTransactionMainRequest intitateFeesTransactionMainRequest) ;

    @POST("payment/init?gateway=HDFC&requester=MobileApp")
    Call<InitiateTranscationHDFCMainResponse> initiateHDFCFeesTransaction(@Body IntitateFeesTransactionMainRequest intitateFeesTransactionMainRequest) ;

    @POST("Fees/rest/fees/v1/getPaymentReceipts")
    Call<ReceiptMainResponse> getPaymentReceipts(@Body ReceiptsRequest receiptsRequest);

    @POST("Fees/rest/fees/v1/confirmFeesTransaction")
    Call<CommonResponse> confirmFeesTransaction(@Body ConfirmFeesTransactionMainRequest confirmFeesTransactionMainRequest);

    @GET("SchoolConnect/rest/school/v1/getServerTime")
    Call<GetServerTimeResponse> getServerTime();

    @POST("SchoolConnect/rest/school/v1/getEvents")
    Call<EventResponse> getEvents(@Body EventRequest eventRequest);

    /**
     * Multipart POST with ten file slots. Retrofit skips a null part, so sending fewer files means
     * passing null for the unused slots. The four text values travel in the query string rather
     * than as parts, and the static Transfer-Encoding header is added to every request of this
     * method.
     */
    @Headers({"Transfer-Encoding: chunked"})
    @Multipart
    @POST("SchoolConnect/FileUploader")
    Call<FileUploadResponse> upload(
            @Query("instDbValue") String instDbValue,
            @Query("hwSubmitReply") String hwSubmitReply,
            @Query("parentId") String parentId,
            @Query("homeWorkId") String homeWorkId,
            @Part MultipartBody.Part file1,
            @Part MultipartBody.Part file2,
            @Part MultipartBody.Part file3,
            @Part MultipartBody.Part file4,
            @Part MultipartBody.Part file5,
            @Part MultipartBody.Part file6,
            @Part MultipartBody.Part file7,
            @Part MultipartBody.Part file8,
            @Part MultipartBody.Part file9,
            @Part MultipartBody.Part file10
    );

    /**
     * Single-file multipart upload to an absolute URL outside the base URL. The raw ResponseBody
     * comes back unparsed, so the caller reads and closes it.
     */
    @Headers({"Transfer-Encoding: chunked"})
    @Multipart
    @POST("https://schoolportal.example/Fees/upload-student-picture")
    Call<ResponseBody> updateStudentImage(
            @Query("parentId") String parentId,
            @Query("folder") String folder,
            @Part MultipartBody.Part file
    );

    @POST("SchoolConnect/rest/school/v1/submitHomeWork")
    Call<SubmitHomeWorkResponse> submitHomeWork(@Body SubmitHomeWorkRequest submitHomeWorkRequest);

    @POST("SchoolConnect/rest/school/v1/getReportCards")
    Call<ReportCardResponse> getReportCards(@Body ReportCardRequest reportCardRequest);

    @POST("SchoolConnect/rest/school/v1/getAttendance")
    Call<AttendanceResponse> getAttendance(@Body AttendanceRequest attendanceRequest);

    /**
     * Both adminAlert calls return a raw ResponseBody, leaving the parsing of the reply to the
     * caller.
     */
    @POST("MobileApp/rest/adminAlert/viewExamPaperMarks")
    Call<ResponseBody> viewExamPaperMarks(@Body ViewExamMarkRequest viewExamMarkRequest);

    @POST("MobileApp/rest/adminAlert/viewSubmissions")
    Call<ResponseBody> viewSubmissions(@Body ViewSubmissionRequest viewSubmissionRequest);

    /**
     * The Java names differ from the wire names: cls is sent as className and div as divName.
     */
    @GET("student/config")
    Call<UserConfigResponse> getUserConfiguration(
            @Query("dbName") String dbName,
            @Query("schoolDB") String schoolDB,
            @Query("parentID") String parentID,
            @Query("className") String cls,
            @Query("divName") String div,
            @Query("sessionYear") String sessionYear
    );

    @POST("SchoolConnect/rest/school/v1/exam/getReportCardLink")
    Call<ReportCardLinkResponse> getReportCardLink(@Body ReportCardLinkRequest reportCardLinkRequest);

    @POST("SchoolConnect/rest/school/v1/exam/getExamNames")
    Call<ExamListResponse> getExamList(@Body ExamListRequest examListRequest);

    /**
     * The single query parameter is named instDbValue and takes the value passed as dbName.
     */
    @GET("getMeetingLink.php")
    Call<getMeetingResponse> getMeeting(@Query("instDbValue") String dbName);

    /**
     * get-active-session and get-info-by-id both take an ActiveSessionRequest body but return
     * different models. Both use absolute URLs independent of the base URL.
     */
    @POST("https://schoolportal.example/Fees/rest/students/v1/get-active-session")
    Call<ActiveSessionResponse> getActiveSession(@Body ActiveSessionRequest activeSessionRequest);

    @POST("https://schoolportal.example/Fees/rest/students/v1/get-info-by-id")
    Call<StudentProfileResponse> getStudentProfile(@Body ActiveSessionRequest activeSessionRequest);

    /**
     * The communication reads are GET calls with every filter in the query string. The parent
     * calls send parentid in lowercase on the wire.
     */
    @GET("communication/detail")
    Call<GetChatDetailsResponse> getChatDetails(
            @Query(value = "schoolDB") String schoolDB,
            @Query(value = "communicationID") String communicationID
    );

    @GET("communication/parent/communicationList")
    Call<GetChatListResponse> getChatList(
            @Query(value = "schoolDB") String schoolDB,
            @Query(value = "parentid") String parentId,
            @Query(value = "status") String status
    );

    @GET("communication/parent/roles")
    Call<GetParentRoleResponse> getParentRoles(
            @Query(value = "schoolDB") String schoolDB,
            @Query(value = "parentid") String parentId,
            @Query(value = "className") String className,
            @Query(value = "divName") String divName,
            @Query(value = "sectionName") String sectionName
    );

    @GET("communication/parent/subjectTeacherRole")
    Call<GetSubjectRoleResponse> getSubjectTeacherRole(
            @Query(value = "schoolDB") String schoolDB,
            @Query(value = "parentid") String parentId,
            @Query(value = "className") String className,
            @Query(value = "divName") String divName,
            @Query(value = "sectionName") String sectionName
    );

    /**
     * sendMessage and startCommunication both return GetNewChatResponse, though their request
     * bodies differ.
     */
    @POST("communication/sendMessage")
    Call<GetNewChatResponse> sendMessage(@Body MessageRequest messageRequest);

    @POST("communication/parent/startCommunication")
    Call<GetNewChatResponse> startCommunication(@Body NewChatRequest newChatRequest);

    /**
     * Takes a prebuilt RequestBody, which Retrofit sends as is without a converter, so the caller
     * sets its content type. The platform value is fixed in the URL.
     */
    @POST("https://schoolportal.example/Fees/rest/students/v1/update-info-by-parent-id?platform=android")
    Call<ResponseBody> updateStudentProfile(@Body RequestBody requestBody);

    /**
     * Declares a File response type, which Retrofit can only build if a converter registered on
     * the instance handles File.
     */
    @POST("v1/generate")
    Call<File> generateReportCardPDF(@Body ReportCardPDFGenerateRequest reportCardPDFGenerateRequest);

    /**
     * Posted under the fees prefix like the other fees calls, with its body converted from
     * EncryptionKeyRequest.
     */
    @POST("Fees/rest/fees/v1/getPaytmGenerateCheckSum")
    Call<EncryptionResponse> getEncryptionKey(@Body EncryptionKeyRequest encryptionKeyRequest);

}
