/*
 * Pairs a cache key with its backing file and reads that file either as a buffered stream or as
 * UTF-8 text.
 */
package jp.drasavia.cache;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileEntry {

    private String key;
    private File file;

    public FileEntry(String key,File file){
        this.key = key;
        this.file = file;
    }
    /**
     * Opens a new stream each call; the caller must close it, and a missing file throws
     * FileNotFoundException.
     */
    public InputStream getInputStream() throws IOException {
        return new BufferedInputStream(new FileInputStream(file));
    }
    public String getKey(){
        return this.key;
    }
    public File getFile(){
        return this.file;
    }
    /**
     * ファイルを文字列として読み込む。
     *
     * @return キャッシュに保存されたファイルの内容の文字列
     */
    public String getString() {

        String text;
        StringBuffer bodytext = new StringBuffer();
        BufferedReader bufferReader;
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(file);
            bufferReader = new BufferedReader(new InputStreamReader(fin,"UTF-8"));
            char[] buf = new char[4096];
            int n;
            while ((n = bufferReader.read(buf)) != -1) {
                bodytext.append(buf, 0, n);
            }
            text = bodytext.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }finally {
            // Closing the underlying FileInputStream releases the file; the reader around it needs
            // no separate close.
            if(fin != null){
                try {
                    fin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return text;
    }
}
