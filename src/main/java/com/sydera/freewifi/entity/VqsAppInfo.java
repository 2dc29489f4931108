/*
 * Describes one downloadable app or game entry. It is stored as a row of an ORMLite table and can
 * be passed between Android components through a Parcel. Because it extends DownloadTaskInfo, it
 * carries inherited download state such as downUrl, progress and downLoadState alongside the
 * listing data declared here: titles, sizes, ratings, category, gift, update and ad-share fields.
 * Fields marked @DatabaseField become columns and the rest live only in memory. writeToParcel and
 * the private Parcel constructor must handle the same fields in the same order, and only a subset
 * of fields takes part in that round trip.
 */
package com.sydera.freewifi.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrafen.DownloadTaskInfo;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sydera.freewifi.db.VqsBaseDaoImpl;

/**
 * ORMLite maps the class to the vqsappinfo table and builds its DAO from VqsBaseDaoImpl. No
 * columnName is given, so each annotated field's column is named after the field itself; renaming
 * a field such as is_pay or isCache renames its column, which then no longer matches tables
 * already created.
 */
@DatabaseTable(daoClass = VqsBaseDaoImpl.class, tableName = "vqsappinfo")
public class VqsAppInfo extends DownloadTaskInfo implements Parcelable {

    /**
     * Java serialization compares this number when reading an object back; it plays no part in the
     * Parcel or database paths below.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The database assigns this key on insert, so a new object holds 0 until it is created through
     * the DAO. getID/setID and getId/setId both read and write this same field.
     */
    @DatabaseField(generatedId = true)
    private int              id;                // app序号

    @DatabaseField
    private String           icon;              // app图标

    @DatabaseField
    private String           title;             // app标题

    @DatabaseField
    private String           img;

    @DatabaseField
    private String           version;           // app版本名称

    @DatabaseField
    private String           showFileSize;      // app显示的大小

    @DatabaseField
    private int              downSize;          // app下载量(单位：万)

    @DatabaseField
    private String           briefContent;      // app说明

    @DatabaseField
    private String           content;           // app详细介绍

    @DatabaseField
    private String           inputTime;         // app更新时间

    @DatabaseField
    private int              type;              // 0.app 1.游戏

    @DatabaseField
    private int              highOpinion;       // 好评数

    @DatabaseField
    private int              negativeOpinion;   // 差评数

    @DatabaseField
    private String           language;          // app语言

    @DatabaseField
    private String           intro;             // 一句话简介

    @DatabaseField
    private String           packName;          // 包名

    @DatabaseField
    private int              classifyID;        // 分类ID

    @DatabaseField
    private String           classifyName;      // 分类名称

    @DatabaseField
    private int              appID;             // appID

    @DatabaseField
    private int              jsontype;          // 0.需要更新 1.官方不支持

    @DatabaseField
    private String           newVersion;        // 新版本名称

    @DatabaseField
    private String           packageSize;       // 包大小

    @DatabaseField
    private float            star;              // app星级

    @DatabaseField
    private String           gift;              // udid对应缓存的gift

    @DatabaseField
    private String           md5;               // app的MD5文件校验

    /**
     * Stored as a column but neither written to nor read from the Parcel, so a copy received
     * through CREATOR always has false here. jsontype, newVersion, packageSize, star, gift and md5
     * above are handled the same way and arrive as null or 0.
     */
    @DatabaseField
    private boolean          isCache;           // 记录是否缓存

    private int              up;

    private int              down;

    // 礼包
    private int              giftID;            // 礼包ID
    /**
     * Like giftID above, this field and the other gift fields down to giftName are not columns, so
     * a database load leaves them null or 0. They are written to the Parcel, however, and survive
     * that transfer.
     */
    private String           giftUrl;           // 礼包地址
    private int              amount;            // 礼包金额
    private int              amountType;        // 礼包金额类型
    private String           startDate;         // 礼包开始日期
    private String           endDate;           // 礼包结束日期
    private String           giftName;          // 礼包名称
    /**
     * itemType and tag are both stored and parceled, so they keep their values through either
     * path.
     */
    @DatabaseField
    private int              itemType;          // 列表项所属模块类型的标识
    @DatabaseField
    private String           tag;               // 数据标签

    @DatabaseField
    private String           lantern;           // 音量对应的list

    @DatabaseField
    private String           updatecontent;         // app更新的历史记录
    
    @DatabaseField
    private int              isforce;           // 是否需要强制更新
    
    @DatabaseField
    private int              is_pay;            // 是否为付费应用 0/免费  1/付费
    /**
     * sid, localIcon, lantern and all the ad and ad-share fields below are stored in the table but
     * skipped by writeToParcel, so they come back as null or 0 after a Parcel transfer. Any field
     * added to the transfer must go into both Parcel methods at the same position.
     */
    @DatabaseField
    private String           sid; // app返回id
    
    @DatabaseField
    private String              localIcon;         // 本地icon
    
    // 广告及其关联广告字段
    @DatabaseField
    private String           secondSid;//广告二sid
    
    @DatabaseField
    private String           thirdSid;//广告二sid
    
    @DatabaseField
    private String           cid;//广告ID
    
    @DatabaseField
    private String           secondTitle;//广告一
    
    @DatabaseField
    private String           secondDownLoadUrl;
    @DatabaseField
    private String           secondPackName;
    
    @DatabaseField
    private String           thirdTitle;//广告二
    
    @DatabaseField
    private String           thirdDownLoadUrl;
    @DatabaseField
    private String           thirdPackName;

    //广告分享字段
    @DatabaseField
    private int isFromBorse;//广告分享点击和打开1
    @DatabaseField
    private int isFirstChild;//广告分享一累加
    @DatabaseField
    private int isSecondChild;//广告分享二累加
    @DatabaseField
    private int secondAppId;//广告分享二appID
    @DatabaseField
    private int thirdAppId;//广告分享三appID
    
    /**
     * The underscore in the name is part of the column name, since the column is named after this
     * field.
     */
    public int getIs_pay() {
        return is_pay;
    }

    public void setIs_pay(int is_pay) {
        this.is_pay = is_pay;
    }

    public String getUpdatecontent() {
        return updatecontent;
    }

    public void setUpdatecontent(String updatecontent) {
        this.updatecontent = updatecontent;
    }

    public String getLocalIcon() {
        return localIcon;
    }

    public void setLocalIcon(String localIcon) {
        this.localIcon = localIcon;
    }
    
    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public int getIsforce() {
        return isforce;
    }

    public void setIsforce(int isforce) {
        this.isforce = isforce;
    }

    /**
     * @return the secondSid
     */
    public String getSecondSid() {
        return secondSid;
    }

    /**
     * @param secondSid the secondSid to set
     */
    public void setSecondSid(String secondSid) {
        this.secondSid = secondSid;
    }

    /**
     * @return the thirdSid
     */
    public String getThirdSid() {
        return thirdSid;
    }

    /**
     * @param thirdSid the thirdSid to set
     */
    public void setThirdSid(String thirdSid) {
        this.thirdSid = thirdSid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    /**
     * @return the secondTitle
     */
    public String getSecondTitle() {
        return secondTitle;
    }

    /**
     * @param secondTitle the secondTitle to set
     */
    public void setSecondTitle(String secondTitle) {
        this.secondTitle = secondTitle;
    }

    /**
     * @return the secondDownLoadUrl
     */
    public String getSecondDownLoadUrl() {
        return secondDownLoadUrl;
    }

    /**
     * @param secondDownLoadUrl the secondDownLoadUrl to set
     */
    public void setSecondDownLoadUrl(String secondDownLoadUrl) {
        this.secondDownLoadUrl = secondDownLoadUrl;
    }

    /**
     * @return the secondPackName
     */
    public String getSecondPackName() {
        return secondPackName;
    }
    
    public String getLantern() {
        return lantern;
    }

    public void setLantern(String lantern) {
        this.lantern = lantern;
    }

    /**
     * @param secondPackName the secondPackName to set
     */
    public void setSecondPackName(String secondPackName) {
        this.secondPackName = secondPackName;
    }

    /**
     * @return the thirdTitle
     */
    public String getThirdTitle() {
        return thirdTitle;
    }

    /**
     * @param thirdTitle the thirdTitle to set
     */
    public void setThirdTitle(String thirdTitle) {
        this.thirdTitle = thirdTitle;
    }

    /**
     * @return the thirdDownLoadUrl
     */
    public String getThirdDownLoadUrl() {
        return thirdDownLoadUrl;
    }

    /**
     * @param thirdDownLoadUrl the thirdDownLoadUrl to set
     */
    public void setThirdDownLoadUrl(String thirdDownLoadUrl) {
        this.thirdDownLoadUrl = thirdDownLoadUrl;
    }

    /**
     * @return the thirdPackName
     */
    public String getThirdPackName() {
        return thirdPackName;
    }

    /**
     * @param thirdPackName the thirdPackName to set
     */
    public void setThirdPackName(String thirdPackName) {
        this.thirdPackName = thirdPackName;
    }

    /**
     * @return the isFromBorse
     */
    public int getIsFromBorse() {
        return isFromBorse;
    }

    /**
     * @param isFromBorse the isFromBorse to set
     */
    public void setIsFromBorse(int isFromBorse) {
        this.isFromBorse = isFromBorse;
    }

    /**
     * @return the isFirstChild
     */
    public int getIsFirstChild() {
        return isFirstChild;
    }

    /**
     * @param isFirstChild the isFirstChild to set
     */
    public void setIsFirstChild(int isFirstChild) {
        this.isFirstChild = isFirstChild;
    }

    /**
     * @return the isSecondChild
     */
    public int getIsSecondChild() {
        return isSecondChild;
    }

    /**
     * @param isSecondChild the isSecondChild to set
     */
    public void setIsSecondChild(int isSecondChild) {
        this.isSecondChild = isSecondChild;
    }

    /**
     * @return the secondAppId
     */
    public int getSecondAppId() {
        return secondAppId;
    }

    /**
     * @param secondAppId the secondAppId to set
     */
    public void setSecondAppId(int secondAppId) {
        this.secondAppId = secondAppId;
    }

    /**
     * @return the thirdAppId
     */
    public int getThirdAppId() {
        return thirdAppId;
    }

    /**
     * @param thirdAppId the thirdAppId to set
     */
    public void setThirdAppId(int thirdAppId) {
        this.thirdAppId = thirdAppId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getGiftID() {
        return giftID;
    }

    public void setGiftID(int giftID) {
        this.giftID = giftID;
    }

    public String getGiftUrl() {
        return giftUrl;
    }

    public void setGiftUrl(String giftUrl) {
        this.giftUrl = giftUrl;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getAmountType() {
        return amountType;
    }

    public void setAmountType(int amountType) {
        this.amountType = amountType;
    }

    public int getUp() {
        return up;
    }

    public void setUp(int up) {
        this.up = up;
    }

    public int getDown() {
        return down;
    }

    public void setDown(int down) {
        this.down = down;
    }

    /**
     * Uses the bean form isX for the boolean getter, while the matching setter is setCache rather
     * than setIsCache.
     */
    public boolean isCache() {
        return isCache;
    }

    public void setCache(boolean isCache) {
        this.isCache = isCache;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getGift() {
        return gift;
    }

    public void setGift(String gift) {
        this.gift = gift;
    }

    public float getStar() {
        return star;
    }

    public void setStar(float star) {
        this.star = star;
    }

    public int getJsontype() {
        return jsontype;
    }

    public void setJsontype(int jsontype) {
        this.jsontype = jsontype;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public String getPackageSize() {
        return packageSize;
    }

    public void setPackageSize(String packageSize) {
        this.packageSize = packageSize;
    }

    public int getAppID() {
        return appID;
    }

    public void setAppID(int appID) {
        this.appID = appID;
    }

    /**
     * ORMLite builds rows it reads through a no-argument constructor, so every object loaded from
     * the table, like every one built with new, starts with downClassType set to 1 before any
     * column values are filled in. The Parcel constructor does not pass through here.
     */
    public VqsAppInfo(){
        downClassType = 1;
    }

    /**
     * @return the classifyname
     */
    public String getClassifyName() {
        return classifyName;
    }

    /**
     * @return the classifyID
     */
    public int getClassifyID() {
        return classifyID;
    }

    /**
     * @param classifyID the classifyID to set
     */
    public void setClassifyID(int classifyID) {
        this.classifyID = classifyID;
    }

    /**
     * @param classifyName the classifyname to set
     */
    public void setClassifyName(String classifyName) {
        this.classifyName = classifyName;
    }

    /**
     * @return the intro
     */
    public String getIntro() {
        return intro;
    }

    /**
     * @param intro the intro to set
     */
    public void setIntro(String intro) {
        this.intro = intro;
    }

    /**
     * @return the briefContent
     */
    public String getBriefContent() {
        return briefContent;
    }

    /**
     * @param briefContent the briefContent to set
     */
    public void setBriefContent(String briefContent) {
        this.briefContent = briefContent;
    }

    /**
     * @return the content
     */
    public String getContent() {
        return content;
    }

    /**
     * @param content the content to set
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the package_name
     */
    public String getPackName() {
        return packName;
    }

    /**
     * @param packName the package_name to set
     */
    public void setPackName(String packName) {
        this.packName = packName;
    }

    /**
     * @return the ID
     */
    public int getID() {
        // Reads the same id field as getId below; the two accessor pairs are interchangeable.
        return id;
    }

    /**
     * @param ID the ID to set
     */
    public void setID(int ID) {
        this.id = ID;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * 设置app的图标
     * 
     * @param icon
     */
    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getImg() {
        return img;
    }

    /**
     * 设置app的缩略图
     * 
     * @param img
     */
    public void setImg(String img) {
        this.img = img;
    }

    public String getVersion() {
        return version;
    }

    /**
     * 设置app版本的名称
     * 
     * @param version
     */
    public void setVersion(String version) {
        this.version = version;
    }

    public String getShowFileSize() {
        return showFileSize;
    }

    /**
     * 设置app显示的大小
     * 
     * @param showFileSize
     */
    public void setShowFileSize(String showFileSize) {
        this.showFileSize = showFileSize;
    }

    public int getDownSize() {
        return downSize;
    }

    /**
     * 设置app下载量
     * 
     * @param downSize
     */
    public void setDownSize(int downSize) {
        this.downSize = downSize;
    }

    public String getInputTime() {
        return inputTime;
    }

    /**
     * 设置app更新时间
     * 
     * @param inputTime
     */
    public void setInputTime(String inputTime) {
        this.inputTime = inputTime;
    }

    public int getType() {
        return type;
    }

    /**
     * 设置app类型
     * 
     * @param type
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * 设置app语言
     * 
     * @param language
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    public int getHighOpinion() {
        return highOpinion;
    }

    /**
     * 设置app好评数
     * 
     * @param highOpinion
     */
    public void setHighOpinion(int highOpinion) {
        this.highOpinion = highOpinion;
    }

    public int getNegativeOpinion() {
        return negativeOpinion;
    }

    /*
     * 设置差评数
     */
    public void setNegativeOpinion(int negativeOpinion) {
        this.negativeOpinion = negativeOpinion;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the constant 1 declared at the top of the class.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    /**
     * Gives static access to the same CREATOR instance that Android looks up by name when
     * unparceling.
     */
    public static Creator<VqsAppInfo> getCreator() {
        return CREATOR;
    }

    /**
     * Rebuilds an object from a Parcel filled by writeToParcel. Each read must match the write at
     * the same position in both order and type, because a Parcel holds no field names. For
     * example, reading downTotalSize with readInt instead of readLong would consume only part of
     * the long, shifting progress, haveDownSize and every later field onto the wrong data.
     */
    private VqsAppInfo(Parcel in) {
        id = in.readInt();
        icon = in.readString();
        title = in.readString();
        // downUrl, fileSavePath, downTotalSize, progress, haveDownSize, downLoadState, fileName
        // and downClassType are inherited from DownloadTaskInfo and are assigned here directly
        // rather than through setters.
        downUrl = in.readString();
        img = in.readString();
        version = in.readString();
        showFileSize = in.readString();
        downSize = in.readInt();
        briefContent = in.readString();
        content = in.readString();
        inputTime = in.readString();
        type = in.readInt();
        highOpinion = in.readInt();
        negativeOpinion = in.readInt();
        language = in.readString();
        intro = in.readString();
        packName = in.readString();
        classifyID = in.readInt();
        classifyName = in.readString();
        fileSavePath = in.readString();
        downTotalSize = in.readLong();
        progress = in.readInt();
        haveDownSize = in.readLong();
        downLoadState = in.readInt();
        fileName = in.readString();
        appID = in.readInt();
        giftID = in.readInt();
        giftUrl = in.readString();
        amount = in.readInt();
        amountType = in.readInt();
        startDate = in.readString();
        endDate = in.readString();
        giftName = in.readString();
        itemType = in.readInt();
        tag = in.readString();
        updatecontent = in.readString();
        isforce = in.readInt();
        // Taken from the sender, so the receiver sees whatever downClassType the sender held
        // rather than the default of 1 set by the public constructor.
        downClassType = in.readInt();
        is_pay = in.readInt(); 
    }

    /**
     * 0 means the Parcel carries no file descriptors; every value written below is a plain int,
     * long or string.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 39 values in a fixed order that the private constructor reads back one for one; null
     * strings are allowed and read back as null. Fields not listed here, such as md5, star, sid
     * and the ad fields, are not transferred, and any change to this list must be mirrored in the
     * constructor at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(icon);
        dest.writeString(title);
        dest.writeString(downUrl);
        dest.writeString(img);
        dest.writeString(version);
        dest.writeString(showFileSize);
        dest.writeInt(downSize);
        dest.writeString(briefContent);
        dest.writeString(content);
        dest.writeString(inputTime);
        dest.writeInt(type);
        dest.writeInt(highOpinion);
        dest.writeInt(negativeOpinion);
        dest.writeString(language);
        dest.writeString(intro);
        dest.writeString(packName);
        dest.writeInt(classifyID);
        dest.writeString(classifyName);
        dest.writeString(fileSavePath);
        dest.writeLong(downTotalSize);
        dest.writeInt(progress);
        dest.writeLong(haveDownSize);
        dest.writeInt(downLoadState);
        dest.writeString(fileName);
        dest.writeInt(appID);
        dest.writeInt(giftID);
        dest.writeString(giftUrl);
        dest.writeInt(amount);
        dest.writeInt(amountType);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(giftName);
        dest.writeInt(itemType);
        dest.writeString(tag);
        dest.writeString(updatecontent);
        dest.writeInt(isforce);
        dest.writeInt(downClassType);
        dest.writeInt(is_pay);  
    }
    /**
     * Android finds this field by the exact name CREATOR through reflection when unmarshalling, so
     * it must stay public static final and keep that name.
     */
    public static final Parcelable.Creator<VqsAppInfo> CREATOR = new Creator<VqsAppInfo>() {
        @Override
        public VqsAppInfo createFromParcel(Parcel source) {
            // Delegates to the private Parcel constructor, which outside code can reach only
            // through this creator.
            return new VqsAppInfo(source);
        }

        @Override
        public VqsAppInfo[] newArray(int size) {
            return new VqsAppInfo[size];
        }
    };

    /**
     * Lists the fields declared in this class, including ones that are neither stored nor
     * parceled, such as up and down, but none of the inherited download fields like downUrl or
     * progress. The full content text is included, so the result can be long.
     */
    @Override
    public String toString() {
        return "VqsAppInfo [id=" + id + ", icon=" + icon + ", title=" + title + ", img=" + img + ", version=" + version + ", showFileSize=" + showFileSize + ", downSize=" + downSize + ", briefContent=" + briefContent + ", content=" + content + ", inputTime=" + inputTime + ", updatecontent=" + updatecontent
                + ", isforce=" + isforce + ", type=" + type + ", highOpinion=" + highOpinion + ", negativeOpinion=" + negativeOpinion + ", language=" + language + ", intro=" + intro + ", packName=" + packName + ", classifyID=" + classifyID + ", classifyName=" + classifyName + ", appID=" + appID + ", jsontype=" + jsontype + ", newVersion=" + newVersion
                + ", packageSize=" + packageSize + ", star=" + star  + ", gift=" + gift + ", md5=" + md5 + ", isCache=" + isCache + ", up=" + up + ", down=" + down + ", giftID=" + giftID + ", giftUrl=" + giftUrl + ", amount=" + amount + ", amountType="
                + amountType + ", startDate=" + startDate + ", endDate=" + endDate + ", giftName=" + giftName + ", itemType=" + itemType + ", tag=" + tag + ", lantern=" + lantern + ", sid=" + sid + ", secondSid=" + secondSid + ", thirdSid=" + thirdSid +", cid=" + cid 
                + ", secondTitle=" + secondTitle + ", secondDownLoadUrl=" + secondDownLoadUrl + ", secondPackName=" + secondPackName + ", thirdTitle=" + thirdTitle
                + ", thirdDownLoadUrl=" + thirdDownLoadUrl + ", thirdPackName=" + thirdPackName + ", isFromBorse=" + isFromBorse + ", isFirstChild=" + isFirstChild + ", isSecondChild=" + isSecondChild + ", secondAppId=" + secondAppId + ", thirdAppId=" + thirdAppId + ", localIcon=" + localIcon + ", downThread=]";
    }
}
