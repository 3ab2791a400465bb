/*
 * Gathers independent static helpers for hex formatting, reflection, stream and file text
 * handling, file search, device build properties and query strings. A few of them chain:
 * findFileOnExternalStorage drives the recursive findFileOnPath, copyFile relies on readFully, and
 * the String overload of loadFileAsString delegates to the File one. Most helpers catch their own
 * errors, log or print them, and return null, false or an empty string rather than throwing.
 */
package com.obbetia.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Utils {
    /**
     * Adding 256 forces a three-digit hex string whose first digit is dropped, keeping a leading
     * zero: 0x0A gives 266, "10a", then "0a". Masking with 0xff makes negative bytes positive: -1
     * becomes 255, "1ff", "ff".
     */
    public static String changByte16toString(byte b, boolean upper) {
        int i = b & 0xff;
        if (upper)
            return Integer.toString(i + 256, 16).substring(1).toUpperCase();
        else
            return Integer.toString(i + 256, 16).substring(1);
    }

    /**
     * Reads only fields declared on the object's own class, static ones included, not inherited
     * ones; setAccessible lets private fields be read, and fields holding null are left out of the
     * map.
     */
    public static Map<String, Object> getMap(Object obj) throws IllegalAccessException {
        Map<String, Object> map = new HashMap<String, Object>();
        Class<?> cls = obj.getClass();
        Field[] fields = cls.getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            if (field.get(obj) != null) {
                map.put(field.getName(), field.get(obj));
            }
        }
        return map;
    }

    /**
     * readLine strips line terminators and they are not re-added, so "a\nb" yields "ab". An
     * IOException ends the loop and returns what was read so far. The stream is left open and read
     * in the default charset.
     */
    public static String inputStream2String(InputStream in) {
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        StringBuffer sb = new StringBuffer();
        String temp = null;
        try {
            while ((temp = br.readLine()) != null) {
                sb.append(temp);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Scans the build property file line by line, matching keys by prefix; the value is the piece
     * after the first '=' and before any second one, and a later match overwrites an earlier one.
     * A missing file or read error leaves the parts empty, giving "-", and otherwise the result is
     * "model-type".
     */
    public static String getTVModelAndType() {
        String typeStr = "";
        String modelStr = "";
        File file = new File("/system/build.prop");
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            InputStreamReader iReader = new InputStreamReader(is);
            BufferedReader bReader = new BufferedReader(iReader);
            do {
                String str = bReader.readLine();
                if (str == null) {
                    break;
                }
                if (str.startsWith("ro.build.skymodel")) {
                    modelStr = str.split("=")[1];
                } else if (str.startsWith("ro.build.skytype")) {
                    typeStr = str.split("=")[1];
                }

            } while (true);

        } catch (FileNotFoundException e) {
            // ignore
        } catch (IOException e) {
            // ignore
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return modelStr + "-" + typeStr;
    }

    /**
     * Null-safe equality: two nulls are equal, one null is not, and otherwise the first value's
     * equals decides.
     */
    public static boolean equals(Object value1, Object value2) {
        if (value1 == null && value2 == null) {
            return true;
        } else if (value1 == null || value2 == null) {
            return false;
        } else {
            return value1.equals(value2);
        }
    }

    /**
     * Each pair of characters is parsed as one hex number: "7f" gives 127, and "ff" gives 255,
     * which byteValue turns into -1. With odd length the last character is ignored, and a non-hex
     * pair throws NumberFormatException.
     */
    public static byte[] hexStr2Bytes(String s) {
        int len = s.length() / 2;
        byte[] data = new byte[len];
        for (int i = 0; i < len; i++) {
            data[i] = Integer.decode("0x" + s.substring(i * 2, i * 2 + 1) + s.substring(i * 2 + 1, i * 2 + 2)).byteValue();
        }
        return data;
    }

    public static byte[] hexStr2Bytes2(String s) {
        return HexByteConver.hexStr2Bytes(s);
    }

    /**
     * Loads a file into a String.
     *
     * @param file
     *            The file to read into a String.
     * @return The String contents of the file.
     * @throws IOException
     */
    public static String loadFileAsString(File file) throws IOException {
        // Reads in 1024-char chunks in the default charset; the finally block closes the reader
        // even when a read fails.
        StringBuffer fileData = new StringBuffer(1000);
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            char[] buf = new char[1024];
            int numRead = 0;
            while ((numRead = reader.read(buf)) != -1) {
                String readData = String.valueOf(buf, 0, numRead);
                fileData.append(readData);
            }
        } finally {
            reader.close();
        }
        return fileData.toString();
    }

    /**
     * Loads a file into a String.
     *
     * @param file
     *            The absolute path of the file to read into a String.
     * @return The String contents of the file.
     * @throws IOException
     */
    public static String loadFileAsString(String file) throws IOException {
        return loadFileAsString(new File(file));
    }


    /**
     * 递归查找文件
     * @param file  查找的文件夹
     * @param targetFileName  需要查找的文件名
     * @param maxLevel 递归遍历的最大深度，-1表示不限制
     * @return 找到的文件，找不到返回null
     */
    public static File findFileOnPath(File file, String targetFileName, int maxLevel) {
        // Starts counting at level 0. With maxLevel 0 only the folder's direct children are
        // checked, and with -1 depth is unlimited.
        return findFileOnPath(file, targetFileName, 0, maxLevel);
    }

    /**
     * Depth-first search. A name match among the current children returns at once, and a directory
     * can match as well as a file. Otherwise each subdirectory is entered while level < maxDepth,
     * and the first hit stops the loop. With maxDepth 1, children and grandchildren are checked
     * but nothing deeper.
     */
    private static File findFileOnPath(File parent, String targetFileName, int level, int maxDepth) {
        File result = null;

        // A file object defining the top directory
        /**
         * 判断路径/文件名是否存在
         */
        if (parent == null || !parent.isDirectory() || targetFileName == null) {
            return result;
        }

        //直接到这级目录下搜索文件
        File file[] = parent.listFiles();
        // listFiles returns null when the directory cannot be read, which is treated as not found.
        if (file == null) {
            return result;
        }

        for (File tmp : file) {
            // return it if the name matches, and if it's a directory, recursively
            // search
            if (tmp.getName().equals(targetFileName)) {
                return tmp;
            } else if (tmp.isDirectory() && (maxDepth == -1 || level < maxDepth)) {
                result = findFileOnPath(tmp, targetFileName, level + 1, maxDepth);
                if (result != null) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 在外置存储设备中查找配置文件
     * @param targetFileName
     * @param maxLevel
     * @return
     */
    public static File findFileOnExternalStorage(String targetFileName, int maxLevel) {
        // Searches /mnt entries whose names start with "usb" or "sdcard" first, in listFiles
        // order, and the first hit wins. Only if none matches does it fall back to
        // /storage/emulated, which yields null when that path is not a directory.
        File mnt = new File("/mnt");
        File result = null;
        //先在/mnt下的usb、sdcard目录中查找，找不到再到/storage/emulated目录下查找文件
        if (mnt.exists() && mnt.isDirectory()) {
            File mntFiles[] = mnt.listFiles();
            if (mntFiles == null) {
                mntFiles = new File[0];
            }
            for (File file : mntFiles) {
                if (!file.isDirectory()) {
                    continue;
                }

                if (!(file.getName().startsWith("usb")
                        || file.getName().startsWith("sdcard")
                )) {
                    continue;
                }


                result = findFileOnPath(file, targetFileName, maxLevel);
                if (result != null) {
                    return result;
                }
            }
        }

        return findFileOnPath(new File("/storage/emulated"), targetFileName, maxLevel);
    }

    /**
     * Reads until the buffer is full or the stream ends, and returns how many bytes were read.
     */
    public static int readFully(InputStream in, byte[] buffer) throws IOException {
        // Loops because one read may return fewer bytes than asked. The count is below
        // buffer.length only when the stream ends first, and an empty buffer returns 0 without
        // reading.
        int off = 0;
        while (off < buffer.length) {
            int n = in.read(buffer, off, buffer.length - off);
            if (n == -1) {
                break;
            }
            off += n;
        }
        return off;
    }

    /**
     * 拷贝文件，两个文件二进制相同
     *
     * @param src 源文件
     * @param dst 目标文件
     * @throws java.io.IOException
     */
    public static void copyFile(File src, File dst) throws IOException {
        // The buffer is sized from available() at open time, so at most that many bytes are
        // copied; readFully's count bounds the write. The source stream is closed before the
        // destination is opened.
        FileInputStream in = new FileInputStream(src);
        byte[] bFile;
        int off;
        try {
            bFile = new byte[in.available()];
            off = readFully(in, bFile);
        } finally {
            in.close();
        }

        // createNewFile leaves an existing destination in place, and FileOutputStream then
        // truncates it before writing.
        dst.createNewFile();
        FileOutputStream out = new FileOutputStream(dst);
        try {
            out.write(bFile, 0, off);
        } finally {
            out.close();
        }
    }

    ;


    /**
     * Overwrites the file in the default charset. Any failure is logged through Logger and
     * reported as false rather than thrown.
     */
    public static boolean writeStringToFile(String str, File file) {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
            outputStreamWriter.append(str);
            outputStreamWriter.close();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
            return false;
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * 通过反射动态加载类实例，并根据传入的context调用其getInstance()创建新实例并返回。如果找不到类则返回null。
     *
     * @param context
     * @param className
     * @return className类的实例
     */
    public static synchronized <T> T getInstance(Context context, String className) {
        Class saveClazz = null;
        try {
            saveClazz = Class.forName(className);
            Logger.i(saveClazz.getSimpleName() + " compile include");
            // 看看是否有要用的MethodName
            Method method = saveClazz.getMethod("getInstance", Context.class); // 第一个参数为方法名称，第二个参数为参数类型，可变参数可放置多个
            return (T) method.invoke(null, context); // 第一个参数为实例（静态方法为null），可变参数为要传进去的参数，可放置多个
        } catch (ClassNotFoundException e) {
            Logger.i(className + " not compile include");
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(saveClazz.getSimpleName() + " getInstance fail:" + e.getMessage());
            return null;
        }
    }

    /**
     * 通过反射动态加载类实例，据传入的context调用其newInstance()创建新实例并返回。如果找不到类则返回null。
     *
     * @param context
     * @param className
     * @return className类的实例
     */
    public static synchronized <T> T newInstance(Context context, String className) {
        Class saveClazz = null;
        try {
            saveClazz = Class.forName(className);
            Logger.i(saveClazz.getSimpleName() + " compile include");
            // 看看是否有要用的MethodName
            Method method = saveClazz.getMethod("newInstance", Context.class); // 第一个参数为方法名称，第二个参数为参数类型，可变参数可放置多个
            return (T) method.invoke(null, context); // 第一个参数为实例（静态方法为null），可变参数为要传进去的参数，可放置多个
        } catch (ClassNotFoundException e) {
            Logger.i(className + " not compile include");
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(saveClazz.getSimpleName() + " newInstance fail:" + e.getMessage());
            return null;
        }
    }

    /**
     * 通过反射动态加载类实例，并执行其新建实例并返回。如果找不到类则返回null。
     *
     * @param className
     * @return className类的实例
     */
    public static synchronized <T> T newInstance(String className) {
        Class saveClazz = null;
        Object instance = null;
        try {
            saveClazz = Class.forName(className);
            instance = saveClazz.newInstance();

            Logger.i(saveClazz.getSimpleName() + " compile include");
        } catch (ClassNotFoundException e) {
            Logger.i(className + " not compile include");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
        return (T) instance;
    }

    //把字符串第一个字符变成大写，其它字符不变
    public static String upperCaseFirstLetter(String str) {
        // "abc" becomes "Abc"; null and "" are returned unchanged.
        if (str == null || str.length() == 0) {
            return str;
        }
        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }

    /**
     * Calls every method declared on the object's own class whose name starts with "get", with no
     * arguments. Methods that need arguments or are not accessible throw and are skipped silently.
     * The key drops the "get" prefix, so "getName" maps to "Name", and unlike getMap, null results
     * are kept.
     */
    public static Map<String, Object> introspect(Object obj) throws Exception {
        Map<String, Object> map = new HashMap<String, Object>();
        //获得一个类的所有方法
        //采用反射技术剖析类或对象
        //获得Class类型的对象
        Method[] methods = obj.getClass().getDeclaredMethods();
        //对所有已经获得的方法集合进行循环
        for (int i = 0; i < methods.length; i++) {
            try {
                //获得一个已取得的方法
                Method method = methods[i];
                //如果方法名以get字样开头
                if (method.getName().startsWith("get")) {
                    Object value = method.invoke(obj); //调用该方法取得其所对应属性的属性值
                    map.put(method.getName().substring(3), value);  //截取方法的后面部分，即属性名称
                }
            } catch (Exception e) {
            }
        }
        return map;
    }

    /**
     * Formats the current wall-clock time as hours, minutes and seconds in the default time zone,
     * using a new formatter per call; it returns "" if formatting fails.
     */
    public static String getCurrentTime() {
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        DateFormat df = new SimpleDateFormat("HH:mm:ss");// 设置时间格式
        String timeStamp = "";
        try {
            timeStamp = df.format(timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeStamp;
    }

    /**
     * Joins entries as key=value pairs separated by '&' without URL-encoding, in the map's
     * iteration order. For example, {a=1, b=2} gives "a=1&b=2".
     */
    public static String HttpParamsToString(Map<String, String> params) {
        StringBuilder param = new StringBuilder();
        Set<Map.Entry<String, String>> entrys = params.entrySet();
        for (Map.Entry<String, String> entry : entrys) {
            param.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        // Removes the trailing '&' left by the loop; an empty map skips this and yields "".
        if(param.length() > 0) {
            param.deleteCharAt(param.length() - 1);
        }

        return param.toString();
    }
}
