package app.project.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.api.services.drive.model.File;

/**
 * A project stored on Google Drive: the project summary read from its downloaded project file,
 * plus the Drive files that hold it (project file, zip archive with the media, optional cover).
 */
public class ProjectInfo extends ClipInfo {
    public String filePath;
    public String projectUrl;
    public String projectId;
    public File zipFile;
    public String thumbnailId;

    public ProjectInfo() {}

    public ProjectInfo(Parcel in) {
        super(in);
        this.filePath = in.readString();
        this.projectUrl = in.readString();
        this.projectId = in.readString();
        String zipId = in.readString();
        long zipSize = in.readLong();
        if (zipId != null) {
            this.zipFile = new File().setId(zipId).setFileSize(zipSize);
        }
        this.thumbnailId = in.readString();
    }

    public void setFilePath(String filePath) { this.filePath = filePath; }

    public void setProjectUrl(String projectUrl) { this.projectUrl = projectUrl; }

    public void setProjectId(String projectId) { this.projectId = projectId; }

    public void setZipFile(File zipFile) { this.zipFile = zipFile; }

    public void setThumbnailPath(String thumbnailPath) { this.thumbnailPath = thumbnailPath; }

    public void setThumbnailId(String thumbnailId) { this.thumbnailId = thumbnailId; }

    /** The downloaded project file on this device. */
    public String getSourcePath() { return filePath; }

    /** The downloaded cover image, or null. */
    public String getCoverPath() { return thumbnailPath; }

    public String getBaseName() { return name; }

    public String getProjectFileName() { return filename; }

    /** Size of the local project file. */
    public long getBaseSize() { return filePath == null ? 0 : new java.io.File(filePath).length(); }

    /** Size of the zip archive on Drive. */
    public long getSize() {
        return zipFile == null || zipFile.getFileSize() == null ? 0 : zipFile.getFileSize();
    }

    /** Drive id of the zip archive, the file that is downloaded on import. */
    public String getDriveFileId() { return zipFile == null ? null : zipFile.getId(); }

    public String getSourceDriveId() { return getDriveFileId(); }

    public String getProjectDriveId() { return projectId; }

    public File getThumbnailDriveFile() { return thumbnailId == null ? null : new File().setId(thumbnailId); }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(filePath);
        dest.writeString(projectUrl);
        dest.writeString(projectId);
        dest.writeString(getDriveFileId());
        dest.writeLong(getSize());
        dest.writeString(thumbnailId);
    }

    public static final Parcelable.Creator<ProjectInfo> CREATOR = new Parcelable.Creator<ProjectInfo>() {
        public ProjectInfo createFromParcel(Parcel in) {
            return new ProjectInfo(in);
        }

        public ProjectInfo[] newArray(int size) {
            return new ProjectInfo[size];
        }
    };
}
