/*
 * Holds one file for a form upload: the File, its field name, its file name, its content type
 * (application/octet-stream unless one is given), and an InputStream opened on the file when the
 * object is built.
 */
package app.bridge;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Android 端的 文件对象
 */
public class FormFile {
    private byte[] bytes;
    private File file;
    private InputStream inputStream;
    private String formName;
    private String name;
    private String contentType = "application/octet-stream"; //内容类型

    /**
     * 文件对象的构建方法
     * <p>
     * File file 需要上传的文件 <p/>
     * String formName 表单字段名 <p/>
     * String contentType 文件类型
     */
    public FormFile(File file, String formName, String contentType) {
        // file must be non-null; name is the last path segment, for example "a.jpg" for
        // /x/y/a.jpg.
        this.name = file.getName();
        this.formName = formName;
        this.file = file;
        try {
            // If the file cannot be opened, the trace is printed and inputStream stays null, so
            // getInputStream returns null; a stream that does open is left for the reader to
            // close.
            this.inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // A null contentType keeps the default.
        if (contentType != null) this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public File getFile() {
        return file;
    }

    public String getName() {
        return name;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public String getFormName() {
        return formName;
    }
}
