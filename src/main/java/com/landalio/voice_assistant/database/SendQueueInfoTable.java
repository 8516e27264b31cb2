/*
 * Carries fifteen text values between Android components as a Parcelable. writeToParcel writes the
 * fields in a fixed order, the Parcel constructor reads them back in that same order, and CREATOR
 * calls that constructor when the platform rebuilds the object. The no-argument constructor leaves
 * every field null for the setters to fill. No field is checked, parsed or converted here; each
 * value passes through exactly as the caller set it.
 */
package com.landalio.voice_assistant.database;

import android.os.Parcel;
import android.os.Parcelable;

public final class SendQueueInfoTable implements Parcelable{

    public final static int SINA_BLOG_ID = 0X01;
    
    public final static int TENCENT_BLOG_ID = 0X02;
    
    
    private String userfile;
    
    private String object_id;
    
    private String category_type;
    
    private String area_name;
    
    private String star;
    
    private String content;
    
    /**
     * Coordinates are kept as text and never parsed here, so whatever format the caller passes in
     * is preserved.
     */
    private String longitude;
    
    private String latitude;
    
    private String share_type;
    
    private String is_public;
    
    private String sendTime;
    
    private String sceenType;
    
    private String subject;
    
    private String type;
    
    private String question_id;


    public SendQueueInfoTable(){
    
    }
    
    /**
     * Reads in the same order writeToParcel writes, which differs from the field declarations:
     * latitude comes before longitude and sendTime before is_public. All fields are strings, so
     * swapping either pair on one side only would not fail; it would silently exchange the two
     * values.
     */
    public SendQueueInfoTable(Parcel in){
        userfile = in.readString();
        object_id = in.readString();
        category_type = in.readString();
        area_name = in.readString();
        star = in.readString();
        content = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        share_type = in.readString();
        sendTime = in.readString();
        is_public = in.readString();
        sceenType = in.readString();
        subject = in.readString();
        type = in.readString();
        question_id = in.readString();
    }
    
    
    
    public String getUserfile() {
        return userfile;
    }


    public void setUserfile(String userfile) {
        this.userfile = userfile;
    }


    public String getObject_id() {
        return object_id;
    }


    public void setObject_id(String object_id) {
        this.object_id = object_id;
    }


    public String getCategory_type() {
        return category_type;
    }


    public void setCategory_type(String category_type) {
        this.category_type = category_type;
    }


    public String getArea_name() {
        return area_name;
    }


    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }


    public String getStar() {
        return star;
    }


    public void setStar(String star) {
        this.star = star;
    }


    public String getContent() {
        return content;
    }


    public void setContent(String content) {
        this.content = content;
    }


    public String getLongitude() {
        return longitude;
    }


    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }


    public String getLatitude() {
        return latitude;
    }


    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }


    public String getShare_type() {
        return share_type;
    }


    public String getIs_public() {
        return is_public;
    }


    public void setIs_public(String is_public) {
        this.is_public = is_public;
    }


    public void setShare_type(String share_type) {
        this.share_type = share_type;
    }


    public String getSendTime() {
        return sendTime;
    }


    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }
    
    public String getSceenType() {
        return sceenType;
    }

    public void setSceenType(String sceenType) {
        this.sceenType = sceenType;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    @Override
    public int describeContents() {
        // 0 tells the platform the flattened object holds no file descriptors.
        return 0;
    }
    
    /**
     * The platform finds this by name when rebuilding objects from a Parcel, so it must stay
     * public, static and named CREATOR.
     */
    public static final Parcelable.Creator<SendQueueInfoTable> CREATOR = new Parcelable.Creator<SendQueueInfoTable>() {
        
        @Override
        public SendQueueInfoTable createFromParcel(Parcel source) {
            return new SendQueueInfoTable(source);
        }

        @Override
        public SendQueueInfoTable[] newArray(int size) {
            // Returns an array of nulls for the platform to fill.
            return new SendQueueInfoTable[size];
        }
        
        
    };


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor
        dest.writeString(userfile);
        dest.writeString(object_id);
        dest.writeString(category_type);
        dest.writeString(area_name);
        dest.writeString(star);
        dest.writeString(content);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(share_type);
        dest.writeString(sendTime);
        dest.writeString(is_public);
        dest.writeString(sceenType);
        dest.writeString(subject);
        dest.writeString(type);
        dest.writeString(question_id);
    }

   
}
