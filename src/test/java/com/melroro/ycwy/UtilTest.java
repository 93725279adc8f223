/*
 * Checks three helpers against values the test builds itself: the time text that is relative
 * within a day and uses the given pattern beyond it, reading a whole file back as a string, and
 * the lowercase hex MD5 digest.
 */
package com.melroro.ycwy;

import com.melroro.ycwy.util.CommonUtils;
import com.melroro.ycwy.util.DateUtils;
import com.melroro.ycwy.util.MD5Util;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;

public class UtilTest {

    @Test
    public void timeFormatTextIsRelativeWithinADayElseThePattern() {
        // Every input is offset from this one captured time. The extra 5000 ms keeps each case
        // inside its unit, so 5 min 5 s still reads as five minutes and 3 h 5 s as three hours.
        long now = System.currentTimeMillis();
        SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        assertEquals("刚刚", DateUtils.getTimeFormatText(full.format(new Date(now - 20 * 1000)), "yyyy.MM.dd"));
        assertEquals("5分钟前", DateUtils.getTimeFormatText(full.format(new Date(now - 5 * 60 * 1000 - 5000)), "yyyy.MM.dd"));
        assertEquals("3个小时前", DateUtils.getTimeFormatText(full.format(new Date(now - 3 * 3600 * 1000 - 5000)), "yyyy.MM.dd"));
        // Three days is past the one-day limit, so the expected text is just the date in the given
        // pattern.
        String threeDaysAgo = new SimpleDateFormat("yyyy.MM.dd").format(new Date(now - 3 * 86400 * 1000L));
        assertEquals(threeDaysAgo, DateUtils.getTimeFormatText(full.format(new Date(now - 3 * 86400 * 1000L)), "yyyy.MM.dd"));
        // a date without time (drafts) is only reformatted
        String today = DateUtils.getStringFromLong(now, "yyyy-MM-dd");
        assertEquals(today.replace("-", "."), DateUtils.getTimeFormatText(today, "yyyy.MM.dd"));
        // Text that parses as no date comes back unchanged.
        assertEquals("abc", DateUtils.getTimeFormatText("abc", "yyyy.MM.dd"));
    }

    @Test
    public void readFileSdcardFileReturnsTheFileText() throws Exception {
        File file = File.createTempFile("note", ".txt");
        FileOutputStream out = new FileOutputStream(file);
        // The assertion holds only if the read decodes these UTF-8 bytes as UTF-8.
        out.write("疫苗本".getBytes("UTF-8"));
        out.close();
        assertEquals("疫苗本", CommonUtils.readFileSdcardFile(file.getPath()));
    }

    @Test
    public void md5IsLowercaseHex() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5Util.md5("123456"));
    }
}
