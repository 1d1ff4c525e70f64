/*
 * Static helpers for the cache package. They stream bytes between strings, files and streams, and
 * close resources quietly. They also map cache keys to generated file names, which getFileName
 * persists through CacheDAO.
 */
package jp.drasavia.cache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Random;

public class CacheUtil {

    /**
     * Shared random source for file names; access is serialized in createKey.
     */
    private static Random generator = new Random();


    /**
     * InputStreamからByteProviderを生成する。<br>
     *
     * @param is InputStream
     * @return ByteProvider インスタンス
     */
    protected static ByteProvider create(final InputStream is)
    {
        // Copying is deferred until writeTo runs, and the wrapped stream is not closed by it, so
        // the caller that owns the stream closes it.
        return new ByteProvider() {
            @Override
            public void writeTo(OutputStream os) throws IOException {
                CacheUtil.copy(is, os);
            }
        };
    }

    /**
     * ファイルからByteProviderを生成する。<br>
     *
     * @param file ファイル
     * @return ByteProvider インスタンス
     */
    protected static ByteProvider create(final File file)
    {
        // Each writeTo call opens and closes the file again, so the provider can be written more
        // than once.
        return new ByteProvider() {
            @Override
            public void writeTo(OutputStream os) throws IOException {
                CacheUtil.copy(file, os);
            }
        };
    }

    /**
     * 文字列からByteProviderを生成する。<br>
     *
     * @param value
     * @return ByteProvider インスタンス
     */
    protected static ByteProvider create(final String value)
    {
        // Bytes use the platform default charset.
        return new ByteProvider() {
            @Override
            public void writeTo(OutputStream os) throws IOException {
                CacheUtil.copy(value, os);
            }
        };
    }

    /**
     * InputStreamから文字列を読み込む。<br>
     *
     * @param is
     * @return 読み込んだ文字列
     * @throws IOException
     */
    protected static String read(InputStream is) throws IOException
    {
        InputStreamReader reader = null;
        try {
            // Uses the platform default charset, and closing the reader in finally also closes the
            // given stream.
            reader = new InputStreamReader(is);
            StringBuilder builder = new StringBuilder();
            char[] readDate = new char[1024];
            while(true) {
                // read returns up to 1024 chars; -1 marks end of input, and an empty stream yields
                // "".
                int len = reader.read(readDate);
                if (len == -1) {
                    break;
                }
                builder.append(readDate, 0, len);
            }
            return builder.toString();
        } finally {
            close(reader);
        }
    }

    /**
     * InputStreamをOutputStreamにコピーする。
     *
     * @param is 読み込むためのInputStream
     * @param out 書き込むためのOutputStream
     * @throws IOException
     */
    protected static void copy(InputStream is, OutputStream out) throws IOException
    {
        // Copies in 4 KB chunks until end of stream; neither stream is closed here, so ownership
        // stays with the caller.
        byte[] buff = new byte[1024 * 4];
        while(true){
            int len = is.read(buff);
            if(len == -1){
                break;
            }
            out.write(buff, 0, len);
        }
    }

    /**
     * FileをOutputStreamにコピーする。
     *
     * @param file 読み込むファイル
     * @param os 書き込むためのOutputStream
     * @throws IOException
     */
    protected static void copy(File file, OutputStream os) throws IOException
    {
        BufferedInputStream is = null;
        try {
            is = new BufferedInputStream(new FileInputStream(file));
            CacheUtil.copy(is, os);
        } finally {
            close(is);
        }
    }

    /**
     * InputStreamをFileにコピーする。
     *
     * @param is 読み込むためのInputStream
     * @param file 書き込むファイル
     * @throws IOException
     */
    protected static void copy(InputStream is, File file) throws IOException
    {
        OutputStream os = null;
        try {
            // The file is created or truncated. Closing in finally flushes the buffer, but any
            // IOException from that close is swallowed by close().
            os = new BufferedOutputStream(new FileOutputStream(file));
            copy(is, os);
        } finally {
            close(os);
        }
    }

    /**
     * 文字列をOutputStreamにコピーする。
     *
     * @param value 書き込む文字列
     * @param os 書き込むためのOutputStream
     * @throws IOException
     */
    protected static void copy(String value, OutputStream os) throws IOException
    {
        os.write(value.getBytes());
    }

    /**
     * Accepts null, and ignores IOException on close so cleanup never masks the original error.
     */
    protected static void close(Closeable stream)
    {
        if(stream != null){
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    private static String createKey() {
        long time = System.currentTimeMillis();

        synchronized(generator) {
            // Name is "Cache", the millisecond time and a random int joined as text. For time 123
            // and random 45 it is "Cache12345"; a negative random int adds a minus sign.
            return "Cache" + String.valueOf(time) + String.valueOf(generator.nextInt());
        }
    }
    /**
     * Returns the stored file name for the key. On the first lookup it generates one and persists
     * the mapping, so later calls with the same key reuse it.
     */
    protected static String getFileName(String key){
        String filename = CacheDAO.getIns().getCacheFileName(key);

        if(filename == null) {
            filename = CacheUtil.createKey();
            CacheDAO.getIns().insertCacheFileName(key, filename);
        }
        return filename;
    }


    /**
     * Returns null if message is null or the replacement throws, since the exception is only
     * printed.
     */
    protected static String RemoveSpecialCharacters(String message){

        String ret = null;
        try{
            String match ="[^\uAC00-\uD7A3xfe0-9a-zA-Z\\s]";

            ret = message.replaceAll(match,"");


        }catch(Exception e){
            e.printStackTrace();
        }

        return ret;
    }
}
