package cn.com.broadlink.account.request;

public class FileUploadRequest {
}
