/*
 * Turns raw course analytics from StudentAnalysisDao into chart-ready maps for a
 * StudentAnalysisBoListener. A request such as totalStudentVsTime computes a cutoff string from
 * the current TimeType and asks the DAO to attach a database listener. The DAO then calls back
 * into isValidDate and parseDateTime while it buckets joins by day. It next calls the
 * StudentAnalysisListener methods here, which build the final map and pass it on through
 * onConverted or onException. The object is both the DAO's listener and its helper, and
 * isValidDate reads timeType again on every callback, so changeType should come before the request
 * it is meant to affect.
 */
package in.gov.belvavio.Helpers;

import in.gov.belvavio.model.CourseDetails;
import in.gov.belvavio.model.StudentAnalysisModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

public class StudentAnalysisBo implements StudentAnalysisDao.StudentAnalysisListener {
    /**
     * Keys of the two-entry map sent with TOTAL_POSTS_VERSUS_UNRESOLVED.
     */
    private static final String DEFAULT_RESOLVED_POSTS = "Resolved Posts";
    private static final String DEFAULT_UNRESOLVED_POSTS = "Unresolved Posts";
    /**
     * Cutoff for ALL_TIME; in that mode isValidDate accepts every parseable date, so this value
     * only travels to the DAO as its argument.
     */
    private static final String DEFAULT_VALUE_FOR_ALL_TIME = "1900-01-01";
    StudentAnalysisDao studentAnalysisDao;
    StudentAnalysisBoListener studentAnalysisBoListener;
    CourseDetails courseDetails;
    TimeType timeType;
    /**
     * Shared day-precision formatter used by parseDateTime, totalStudentVsTimeResult and buildMap;
     * parsing ignores trailing time text, so a timestamp with a time part reads as midnight of its
     * day.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Tags each result so the listener knows which chart a map or a removal belongs to.
     */
    public static enum StudentAnalysisType {
        TOTAL_STUDENT_VERSUS_TIME,
        TOTAL_POSTS_VERSUS_UNRESOLVED
    }
    /**
     * Window that picks both the cutoff date and the rule isValidDate applies.
     */
    public static enum TimeType {
        TWENTY_FOUR_HOURS,
        WEEK,
        MONTH,
        ALL_TIME
    }
    /**
     * onException receives database and parse failures; onConverted may receive a null map when no
     * student joins exist.
     */
    public interface StudentAnalysisBoListener {
        void onConverted(Map<Object, Object> data, StudentAnalysisType studentAnalysisType);
        void onRemoved(StudentAnalysisType studentAnalysisType);
        void onException(Exception e);
    }
    /**
     * Defaults the window to ALL_TIME.
     */
    public StudentAnalysisBo(CourseDetails courseDetails,
                             StudentAnalysisBoListener studentAnalysisBoListener) {
        this(courseDetails,TimeType.ALL_TIME,studentAnalysisBoListener);
    }
    public StudentAnalysisBo(CourseDetails courseDetails,
                             TimeType timeType,
                             StudentAnalysisBoListener studentAnalysisBoListener) {
        this.courseDetails = courseDetails;
        this.timeType = timeType;
        this.studentAnalysisBoListener = studentAnalysisBoListener;
        // The same object is passed both as the DAO's listener and as its StudentAnalysisBo, so
        // DAO result callbacks and filtering helpers all land here.
        studentAnalysisDao = new StudentAnalysisDao(this, courseDetails,this);
    }
    /**
     * Affects later requests and any later DAO callback: the cutoff already handed to a running
     * listener stays as it was, while isValidDate starts using the new rule at once.
     */
    public void changeType(TimeType timeType) {
        this.timeType = timeType;
    }
    /**
     * Registers a live listener, so every change to the join data triggers
     * totalStudentVsTimeResult again.
     */
    public void totalStudentVsTime() {
        studentAnalysisDao.provideTotalStudentsOnTime(provideDateFromCurrent(timeType));
    }
    /**
     * Decides whether a joining date falls inside the current window relative to the cutoff from
     * provideDateFromCurrent, reading both strings at day precision. Any parse failure ends in the
     * catch and returns false, even for ALL_TIME, so unparseable join records are never counted.
     */
    public boolean isValidDate(String joiningDate, String parseDate) {
        boolean isValid = false;
        try {
            Date jDate = new SimpleDateFormat("yyyy-MM-dd").parse(joiningDate);
            Date pDate = new SimpleDateFormat("yyyy-MM-dd").parse(parseDate);
            switch (timeType) {
                // The cutoff in this mode is today, so only joins dated today pass.
                case TWENTY_FOUR_HOURS:
                    if (jDate.compareTo(pDate) == 0) {
                        isValid = true;
                    } else {
                        isValid = false;
                    }
                    break;
                case WEEK:
                    // Joins dated before the cutoff are rejected before any other test.
                    if (jDate.before(pDate)) {
                        isValid = false;
                    } else if (pDate.compareTo(jDate) < 7) {
                        isValid = true;
                    } else {
                        isValid = false;
                    }
                    break;
                case MONTH:
                    if (jDate.before(pDate)) {
                        isValid = false;
                    } else {
                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.MONTH, -1);
                        if (pDate.compareTo(jDate) < calendar.getMaximum(Calendar.DATE)) {
                            isValid = true;
                        } else {
                            isValid = false;
                        }
                    }
                    break;
                case ALL_TIME:
                    isValid = true;
                    break;
            }
        } catch (Exception e) {
        }
        return isValid;
    }
    public void totalpostVsUnResolvedPost() {
        //total post and total unresoved posts
        studentAnalysisDao.provideTotalpostVsUnresolved();
    }

    public void MCQAnalysis() {
    }
    /**
     * Formats the calendar's current instant as a yyyy-MM-dd day string.
     */
    private String buildDateString(Calendar calendar) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(calendar.getTime());
    }
    /**
     * Builds the cutoff by stepping back from now. It gives today for TWENTY_FOUR_HOURS, seven
     * days back for WEEK, one calendar month back for MONTH, and the fixed early date for
     * ALL_TIME. For example, on day 20 of a month WEEK yields day 13 of the same month.
     */
    private String provideDateFromCurrent(StudentAnalysisBo.TimeType timeType) {
        Calendar calendar = Calendar.getInstance();
        String parsedDate = "";
        switch (timeType) {
            case TWENTY_FOUR_HOURS:
                parsedDate = buildDateString(calendar);
                break;
            case WEEK:
                // Subtracting one WEEK_OF_MONTH moves back seven days and rolls into the previous
                // month when needed.
                calendar.add(Calendar.WEEK_OF_MONTH, -1);
                parsedDate = buildDateString(calendar);
                break;
            case MONTH:
                // Calendar clamps the day when the previous month is shorter, so stepping back
                // from day 31 into a 30-day month gives day 30.
                calendar.add(Calendar.MONTH, -1);
                parsedDate = buildDateString(calendar);
                break;
            case ALL_TIME:
                parsedDate = DEFAULT_VALUE_FOR_ALL_TIME;
                break;
        }
        return parsedDate;
    }
    private Map<Object, Object> provideMonthDate(Map longMap) throws Exception {
        Map<Object, Object> mapInfo = buildMonthFormat();
        for (Object object : longMap.keySet()) {
            int value = (int) mapInfo.get(convertToDateFormat(object.toString())) + 1;
            mapInfo.put(convertToDateFormat(object.toString()), value);
        }
        TreeMap<Object, Object> treeMap = new TreeMap<>();
        treeMap.putAll(mapInfo);
        return (Map<Object, Object>) (Map) parseMonthFormat(treeMap);
    }
    /**
     * Normalises a date string to yyyy-MM-dd, dropping any trailing time; throws ParseException if
     * the text does not start with a date.
     */
    private String convertToDateFormat(String timestampFormat) throws Exception {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(simpleDateFormat.parse(timestampFormat));
    }
    @Override
    public void totalPostVsUnResolved(long totalPost, long unResolvedPost, Exception e) {
        if (e != null) {
            studentAnalysisBoListener.onException(e);
        } else {
            Map<Object, Object> objectMap = new HashMap<>();
            objectMap.put(DEFAULT_RESOLVED_POSTS, totalPost - unResolvedPost);
            objectMap.put(DEFAULT_UNRESOLVED_POSTS, unResolvedPost);
            studentAnalysisBoListener.onConverted(objectMap, StudentAnalysisType.TOTAL_POSTS_VERSUS_UNRESOLVED);
        }
    }

    @Override
    public void mcqAnalysis() {

    }
    /**
     * Builds a zero-count map keyed by yyyy-MM-dd for each day of the current month from day 1
     * through today, so on day 5 it holds five keys.
     */
    private Map<Object, Object> buildMonthFormat() {
        Map<Object, Object> objectMap = new HashMap<>();
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendarCurrent = Calendar.getInstance();
        for (int i = calendar.getMinimum(Calendar.DAY_OF_MONTH); i <= calendar.get(Calendar.DAY_OF_MONTH); i++) {
            calendarCurrent.set(Calendar.DAY_OF_MONTH, i);
            objectMap.put(simpleDateFormat.format(calendarCurrent.getTime()), 0);
        }
        return objectMap;
    }
    /**
     * Re-keys a date-keyed map by day of month in a TreeMap, so the key for day 7 becomes 7L. Any
     * unparseable key or value empties the whole result rather than leaving a partial map.
     */
    private Map<Long, Long> parseMonthFormat(Map<Object, Object> map) {
        Map<Long, Long> integerMap = new TreeMap<>();
        Iterator<Object> stringIterator = map.keySet().iterator();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        while (stringIterator.hasNext()) {
            String dateFormat = stringIterator.next().toString();
            try {
                Date date = simpleDateFormat.parse(dateFormat);
                String months = new SimpleDateFormat("dd").format(date);
                integerMap.put(Long.parseLong(months), Long.parseLong(map.get(dateFormat).toString()));
            } catch (Exception e) {
                integerMap.clear();
                break;
            }
        }
        return integerMap;
    }

    /**
     * Keys run from 1 through the current hour, each with zero; during hour 0 the map is empty.
     */
    private Map<Object, Object> buildTwentyFourFormat() {
        Map<Object, Object> hrsMap = new TreeMap<>();
        Calendar calendar = Calendar.getInstance();
        for (int i = 1; i <= calendar.get(Calendar.HOUR_OF_DAY); i++) {
            hrsMap.put((long) i, 0L);
        }
        return hrsMap;
    }

    private Map<Object, Object> parseTwentyFourHourFormat(Map<Long, Long> longMap) {
        Map<Object, Object> hrsMap = buildTwentyFourFormat();
        Map<Object, Object> parseMap = new TreeMap<>();
        for (Long aLong : longMap.keySet()) {
            Long value = Long.parseLong(hrsMap.get(aLong).toString()) + 1L;
            parseMap.put(aLong, value);
        }
        return parseMap;
    }

    private Map<Object, Object> provideTwentyFourData(Map longMap) throws Exception {
        Map<Object, Object> hrMap = buildTwentyFourFormat();
        for (Object object : longMap.keySet()) {
            Integer value = Integer.parseInt(parseHourFormat(object.toString()));
            hrMap.put(Long.valueOf(object.toString()), value);
        }
        return hrMap;
    }

    private String parseHourFormat(String hrFormat) throws Exception {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh");
        return simpleDateFormat.format(simpleDateFormat.parse(hrFormat));
    }
    public void parseSingleNumbers(List<StudentAnalysisModel> studentAnalysisModels) throws ParseException {
        String dateFormat = studentAnalysisModels.get(0).getJoiningTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        simpleDateFormat.parse(dateFormat);
        for (StudentAnalysisModel model : studentAnalysisModels) {

        }
    }


    /**
     * Counts calendar days between two dates with Joda-Time; converting to LocalDate drops time of
     * day, and the result is negative when toDate is earlier. Both arguments must be exact
     * yyyy-MM-dd strings, since Joda's parser rejects trailing text with IllegalArgumentException.
     */
    private int getNumberOfDays(String fromDate, String toDate) {
        DateTime dateTimeFormat = DateTimeFormat.forPattern("yyyy-MM-dd").parseDateTime(fromDate);
        DateTime dateTimeFormat2 = DateTimeFormat.forPattern("yyyy-MM-dd").parseDateTime(toDate);
        return Days.daysBetween(new LocalDate(dateTimeFormat), new LocalDate(dateTimeFormat2))
                .getDays();
    }
    /**
     * Reduces a joining timestamp to its day key so all joins on one day share a bucket, and
     * returns an empty string when parsing fails. The DAO only calls it after isValidDate has
     * parsed the same text with the same pattern.
     */
    public String parseDateTime(String parseTime) {
        String s = "";
        try {
            s = simpleDateFormat.format(simpleDateFormat.parse(parseTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return s;
    }

    @Override
    public void totalStudentVsTimeResult(TreeMap<Object, Object> studentAnalysisMap, Exception e) {
        if (e != null) {
            studentAnalysisBoListener.onException(e);
        } else if (studentAnalysisMap == null || studentAnalysisMap.isEmpty()) {
            studentAnalysisBoListener.onConverted(null,StudentAnalysisType.TOTAL_STUDENT_VERSUS_TIME);
        } else {
            try {
                // Keys are yyyy-MM-dd strings, whose text order matches date order, so the first
                // key of the descending view is the latest joining day.
                NavigableMap<Object, Object> navigableMap = studentAnalysisMap.descendingMap();
                String dateTime = (String) navigableMap.keySet().iterator().next();
                // Without a creation time a fixed start date is used; the day-precision parse
                // ignores its time part.
                Date date = simpleDateFormat.parse(courseDetails.getCreateTime() == null ? "2017-12-01 00:00:00" : courseDetails.getCreateTime());
                // The creation date is formatted back to a day string so getNumberOfDays receives
                // two exact yyyy-MM-dd values.
                int noOfDays = getNumberOfDays(simpleDateFormat.format(date), dateTime);
                studentAnalysisBoListener.onConverted(buildMap(noOfDays, date, studentAnalysisMap), StudentAnalysisType.TOTAL_STUDENT_VERSUS_TIME);
            } catch (Exception exception) {
                studentAnalysisBoListener.onException(exception);
            }
        }
    }
    // maps each day offset from the creation date to the number of students joined on that day
    private Map<Object,Object> buildMap(int noOfDays,Date date,Map<Object,Object> studentAnalysisMap) {
        // The body runs noOfDays + 1 times, covering offsets 0 through noOfDays inclusive; a
        // negative noOfDays still yields one pass for offset 0. For noOfDays 2 the keys are 0, 1
        // and 2.
        int cnt = 0;
        Map<Object,Object> dataMap = new TreeMap<>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        do {
            // Moving forward cnt days and then back the same amount after the lookup returns the
            // calendar to the creation date before the next offset.
            calendar.add(Calendar.DAY_OF_MONTH,cnt);
            Long key = Long.parseLong(String.valueOf(cnt));
            Object strValue = studentAnalysisMap.get(simpleDateFormat.format(calendar.getTime()));
            // Days with no joins get 0, so the series has no gaps.
            Long value = strValue == null ? 0L : Long.parseLong(strValue.toString());
            dataMap.put(key,value);
            calendar.add(Calendar.DAY_OF_MONTH,-cnt);
        }while (noOfDays >= ++cnt);
        return dataMap;
    }
    @Override
    public void removeData(StudentAnalysisType studentAnalysisType) {
        studentAnalysisBoListener.onRemoved(studentAnalysisType);
    }

    @Override
    public void onBackPressed() {
        studentAnalysisDao.unRegisterTotalpostVsUnresolvedListner();
        studentAnalysisDao.unRegisterTotalStudentsOnTime();
    }
}
