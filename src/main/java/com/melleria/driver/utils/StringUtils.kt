/*
 * Static helpers for Android UI and data chores: reading and checking text typed into fields
 * against regex rules, formatting dates, byte sizes and masked phone numbers, converting bitmaps
 * to compressed files, bytes or Base64, and touching the clipboard, dialer, location permissions,
 * network state and external storage. Everything sits in one Kotlin object, so its little state is
 * shared across the whole process: a lazily built date formatter that formatUTC reuses, a settable
 * log tag read by the password and Base64 helpers, and the location permission list used by
 * setPermission. A few helpers build on others: isEmpty relies on getText, calculateTag2 on
 * dip2px, delete on deleteFile, and compressImage recycles its input through recycleBitmap.
 */
package com.melleria.driver.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.GradientDrawable
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Environment
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.LeadingMarginSpan
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Because this is a singleton object, sdf and TAG below are shared by every caller in the process.
 */
object StringUtils {
    /**
     * Built on the first formatUTC call and then kept; later calls only swap its pattern.
     */
    private var sdf: SimpleDateFormat? = null

    /**
     * Gives back the trimmed text, or "" when the field or its text is null or holds only
     * characters at or below a space; both return paths return the same variable.
     */
    fun checkEditText(editText: EditText?): String {
        var checkEditText: String? = ""
        if (null != editText && null != editText.text) {
            if (editText.text.toString().trim { it <= ' ' } != "") {
                checkEditText = editText.text.toString().trim { it <= ' ' }
            }
            return checkEditText!!
        }
        return checkEditText!!
    }

    /**
     * Uses the device's default locale and time zone, unlike formatUTC, which fixes the locale.
     */
    fun getTimeForNetWork(): String { //"yyyy-MM-dd HH:mm:ss"
        @SuppressLint("SimpleDateFormat") val nowtime =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return nowtime.format(System.currentTimeMillis())
    }

    /**
     * A null or empty pattern falls back to "yyyy-MM-dd HH:mm:ss". The formatter is created once
     * with Locale.CHINA; after that applyPattern changes its pattern, so each call formats with
     * its own pattern. If construction throws, sdf stays null, the literal "NULL" is returned, and
     * the next call tries again.
     */
    fun formatUTC(l: Long, strPattern: String?): String? {
        var strPattern = strPattern
        if (TextUtils.isEmpty(strPattern)) {
            strPattern = "yyyy-MM-dd HH:mm:ss"
        }
        if (sdf == null) {
            try {
                sdf = SimpleDateFormat(strPattern, Locale.CHINA)
            } catch (e: Throwable) {
            }
        } else {
            sdf!!.applyPattern(strPattern)
        }
        return if (sdf == null) "NULL" else sdf!!.format(l)
    }

    @JvmStatic
    fun strToDateLong(strDate: String?): Date? {
        @SuppressLint("SimpleDateFormat") val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val pos = ParsePosition(0)
        return formatter.parse(strDate, pos)
    }

    @JvmStatic
    fun dateToStrLong(dateDate: Date?, type : String?): String? {
        @SuppressLint("SimpleDateFormat") val formatter = SimpleDateFormat(type)
        return formatter.format(dateDate)
    }

    @JvmStatic
    fun getVerName(context: Context): String? {
        var verName: String? = ""
        try {
            val packageName: String = context.packageName
            verName = context.packageManager
                .getPackageInfo(packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return verName
    }

    @JvmStatic
    fun getEncryptPhone(phone: String) = phone.replace("(\\d{3})\\d{4}(\\d{4})".toRegex(), "$1****$2")

    /**
     * Both entries are requested together by setPermission, even if only one is missing.
     */
    private val PERMISSIONS_LOCATION = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    /**
     * Changed by setTAG and read by the logging in isPassword, encodeBase64 and decodeBase64.
     */
    private var TAG = "StringUtils"

    fun setTAG (tag: String) {
        TAG =tag
    }

    fun getTAG(): String {
        return TAG
    }

    /**
     * 是否是密码
     */
    fun isPassword(password: String?): Boolean {
        // Accepts 6 to 16 ASCII letters and digits that are neither all digits nor all letters,
        // e.g. "abc123" passes while "123456" and "abcdef" fail.
        return Pattern.compile("^(?=[0-9A-Za-z])(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$").matcher(password).matches().also {
            Logger.i(TAG, "isPassword: 是否密码正则匹配${it}")
        }
    }

    /**
     * 返回打印文件大小
     *
     * @param size
     * @return
     */
    @JvmStatic
    fun getPrintSize(size: Long): String? { //如果字节数少于1024，则直接以B为单位，否则先除于1024
        // Each step divides by 1024 with integer division, so values are truncated, not rounded:
        // 1536 bytes gives "1KB". In the GB branch the MB count is scaled by 100 before the last
        // division to keep two decimals, e.g. 1536 MB gives 153600 / 1024 = 150, shown as
        // "1.50GB".
        return if (size < 1024) {
            size.toString() + "B"
        } else {
            var size = size
            size = size / 1024
            if (size < 1024) { //如果原字节数除于1024之后，少于1024，则可以直接以KB作为单位 //接下去以此类推
                size.toString() + "KB"
            } else {
                size = size / 1024
                if (size < 1024) { //以MB为单位，把此数乘以100之后再取整和取余
                    size = size * 100
                    (size / 100).toString() + "." + size % 100 + "MB"
                } else { //否则如果要以GB为单位的，先除于1024再作同样的处理
                    size = size * 100 / 1024
                    (size / 100).toString() + "." + (size % 100).toString().padStart(2, '0') + "GB"
                }
            }
        }
    }

    @JvmStatic
    fun call(context: Context, phone: String) {
        // ACTION_DIAL only opens the dialer with the number filled in. NEW_TASK lets a
        // non-Activity context start it.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    @JvmStatic
    fun calculateTag2(
        tag: TextView,
        title: TextView,
        text: String?
    ) {
        // Waits for the pre-draw pass so that tag has a measured width, then indents only the
        // first line of title by that width plus 6 dp, letting the title start beside the tag and
        // wrap under it. The listener removes itself so this runs once, and returning false skips
        // the current frame so the title is redrawn with its new text.
        tag.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                val spannableString = SpannableString(
                    text
                )
                spannableString.setSpan(
                    LeadingMarginSpan.Standard(
                        tag.width + dip2px(
                            6f,
                            tag.context
                        ), 0
                    ), 0, spannableString.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
                title.text = spannableString
                tag.viewTreeObserver.removeOnPreDrawListener(this)
                return false
            }
        })
    }

    /**
     * Returns the lowercase hex digest, or "" if MD5 is unavailable. Each byte becomes two hex
     * characters: adding 256 turns -1 into 255, written "ff", and values below 16 get a leading
     * zero, so 10 becomes "0a".
     */
    fun getMD5(psw: String): String? {
        var sign: String? = ""
        try {
            val md5 = MessageDigest.getInstance("MD5")
            md5.update(psw.toByteArray())
            val b = md5.digest()
            var i: Int
            val buf = StringBuilder("")
            for (offset in b.indices) {
                i = b[offset].toInt()
                if (i < 0) i += 256
                if (i < 16) buf.append("0")
                buf.append(Integer.toHexString(i))
            }
            //32位加密
            sign = buf.toString()

        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return sign
    }

    /**
     * base64加密
     */
    fun encodeBase64(content: String?): String? {
        var encodeContent: String? = ""
        try {
            // Encodes the UTF-8 bytes with java.util.Base64, whose output has no line breaks. A
            // null content throws at !!, which the catch turns into an "" result.
            val base64encodedBytes: ByteArray = Base64.getEncoder().encode(content!!.toByteArray(charset("utf-8")))
            Logger.e(TAG, "==encode:"+encodeContent)
            encodeContent = String(base64encodedBytes)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return encodeContent
    }

    /**
     * base64解密
     */
    fun decodeBase64(content: String?): String? {
        var decode = ""
        try {
            // android.util.Base64 DEFAULT tolerates line breaks, so it reads the output of
            // bitmaptoString too. Invalid input throws IllegalArgumentException, which is caught,
            // leaving "".
            val bytesFromBase64: ByteArray = android.util.Base64.decode(content, android.util.Base64.DEFAULT)
            decode = String(bytesFromBase64)
            Logger.e(TAG, "==decode=="+decode)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return decode
    }

    /**
     * 获取定位开启判断
     */
    fun isLocServiceEnable(context: Context): Boolean {
        // Location counts as on when either the GPS or the network provider is enabled.
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        return gps || network
    }

    /**
     * Stops at the first permission not granted, asks for both at once and returns false at once.
     * The answer comes later through the Activity's onRequestPermissionsResult with request code
     * 321. true comes back only when every entry is already granted; a null activity throws at !!.
     */
    fun setPermission(context: Activity?) : Boolean {
        for (str in PERMISSIONS_LOCATION) {
            // 检查是否有定位权限
            val permission = ContextCompat.checkSelfPermission(
                context!!,
                str
            )
// 如果没有定位权限，则申请该权限
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // 第二个参数是一个字符串数组，里面是你需要申请的权限
                // 参数3是一个标识你定义的请求码，请求完权限后，会调用onRequestPermissionsResult返回的值是请求码
                ActivityCompat.requestPermissions(
                    context,
                    PERMISSIONS_LOCATION,
                    321
                )
                Toast.makeText(context, "请手动开启访问权限", Toast.LENGTH_SHORT).show()
                return false
            }
        }
        return true
    }

    /**
     * 获取图片
     */
    @JvmStatic
    fun getBitmapFromResource(
        res: Resources?,
        id: Int
    ): Bitmap {
        return BitmapFactory.decodeResource(res, id)
    }

    /**
     * 压缩图片
     */
    @JvmStatic
    fun compressImage(image: Bitmap): File? {
        // Starts at JPEG quality 80 and lowers it by 10 while the output is over 500 KB in whole
        // kilobytes, so at most eight more passes, down to quality 0.
        val baos = ByteArrayOutputStream()
        var options = 80
        image.compress(
            Bitmap.CompressFormat.JPEG,
            options,
            baos
        ) // 质量压缩方法，这里80表示压缩质量，把压缩后的数据存放到baos中
        while (baos.toByteArray().size / 1024 > 500 && options > 0) { // 循环判断如果压缩后图片是否大于500kb,大于继续压缩（质量最低到0）
            baos.reset() // 重置baos即清空baos
            options -= 10 // 每次都减少10
            image.compress(
                Bitmap.CompressFormat.JPEG,
                options,
                baos
            ) // 这里压缩options%，把压缩后的数据存放到baos中
        }

        // The timestamp makes the file name, so two calls within the same second write to the same
        // file.
        val format = SimpleDateFormat("yyyyMMddHHmmss")
        val date = Date(System.currentTimeMillis())
        val str = format.format(date)

        var imageFile: File? =
            File(Environment.getExternalStorageDirectory(), "$str.png")

        try {
            // On any IOException imageFile becomes null, so callers get null rather than a
            // half-written file.
            val fos = FileOutputStream(imageFile.toString())
            try {
                fos.write(baos.toByteArray())
                fos.flush()
            } catch (e: IOException) {
                imageFile = null
                e.printStackTrace()
            } finally {
                fos.close()
            }
        } catch (e: IOException) {
            imageFile = null
            Logger.e("jrq", e.message)
            e.printStackTrace()
        }
        // The input bitmap is recycled whether or not the write worked, so callers must not use it
        // after this call.
        recycleBitmap(image)
        return imageFile
    }

    /**
     * Skips nulls and bitmaps already recycled, so it can be called more than once on the same
     * bitmap.
     */
    fun recycleBitmap(vararg bitmaps: Bitmap?) {
        for (i in bitmaps) {
            if (null != i && !i.isRecycled) {
                i.recycle()
            }
        }
    }

    /**
     * 检查是否安装某软件
     */
    fun checkApkExist(
        context: Context,
        packageName: String?
    ): Boolean {
        // GET_UNINSTALLED_PACKAGES also finds apps removed with their data kept; a missing package
        // shows up as NameNotFoundException, giving false.
        if (packageName == null || "" == packageName) return false
        return try {
            context.packageManager
                .getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * The first decode only reads the bounds into options and its result is ignored; the sample
     * size is fixed at 2 no matter what size was read.
     */
    fun setBitMap(path: String?): Bitmap {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options) // 此时返回bm为空
        options.inSampleSize = 2 //图片宽高都为原来的二分之一，即图片为原来的四分之一
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(path, options)
    }

    /**
     * 获取复制内容
     */
    fun getCopy(context: Activity) : String {
        // An empty clipboard yields "" instead of null.
        val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        return cmb.text?.let {
            cmb.text.toString()
        } ?: ""
    }

    /**
     * 删除指定文件 fileName
     */
    fun delete(fileName: String?): Boolean {
        // fileName is resolved against the external storage root; directories and missing paths
        // give false.
        var result = false
        val path = Environment.getExternalStorageDirectory()
        val file = File(path, fileName)
        if (file.exists()) {
            if (file.isFile) {
                result = deleteFile(file.path)
            }
        }
        return result
    }

    /**
     * false when the file is missing (which is logged) or when File.delete fails.
     */
    fun deleteFile(filePath: String?): Boolean {
        var flag = false
        val file = File(filePath)
        if (file.exists()) {
            flag = file.delete()
        } else {
            Logger.e("jrq", "----222-delete-------${"不存在"}")
        }
        return flag
    }

    @JvmStatic
    fun getLastIndex(url: String): String {
        val index = url.lastIndexOf(".")
        return if (index > 0) {
            url.substring(index)
        } else {
            ""
        }
    }

    /**
     * The download runs on a new thread, but join() makes the caller wait until it ends; that wait
     * is what lets the thread set bitmap before it is returned. Any failure leaves it null.
     */
    fun returnBitMap(url: String?): Bitmap? {
        var bitmap: Bitmap? = null
        Thread {
            val myFileUrl: URL? =
                try {
                    URL(url)
                } catch (e: MalformedURLException) {
                    e.printStackTrace()
                    null
                }
            try {
                val conn =
                    myFileUrl!!.openConnection() as HttpURLConnection
                conn.doInput = true
                conn.connect()
                val inputStream = conn.inputStream
                bitmap = BitmapFactory.decodeStream(inputStream)
                inputStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }.apply { start() }.join()
        return bitmap
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest dp: 100 px at density 3 is 33.33, giving
     * 33.
     */
    fun px2dp(context: Context, pxValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (pxValue / scale + 0.5f).toInt()
    }

    /**
     * Rounds the same way: 10 dp at density 2.75 is 27.5 + 0.5, giving 28.
     */
    fun dp2px(context: Context, dipValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dipValue * scale + 0.5f).toInt()
    }

    /**
     * map转json
     */
    fun mapToJsonStr(map: Map<String, String>?): String? {
        // Null or empty maps give the text "null". Backslashes are escaped before quotes so the
        // backslashes added for quotes are not doubled again; x"y becomes "x\"y". The last comma
        // is cut before the closing brace.
        var json = "null"
        if (map != null && !map.isEmpty()) {
            json = "{"
            for (key in map.keys) {
                val k = key.replace("\\", "\\\\").replace("\"", "\\\"")
                val v = map[key]?.replace("\\", "\\\\")?.replace("\"", "\\\"")
                json += "\"" + k + "\":\"" + v + "\"" + ","
            }
            // 去掉末尾多余的逗号
            json = json.substring(0, json.length - 1)
            json = "$json}"
        }
        return json
    }

    /**
     * Unlike getVerName, this returns null, not "", when the lookup fails, and it catches any
     * exception.
     */
    fun getVersion(context: Context): String? {
        var version: String? = null
        try {
            version = context.packageManager
                .getPackageInfo(context.packageName, 0).versionName
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return version
    }

    /**
     * 检查网络是否可用
     *
     * @param context
     * @return
     */
    fun isNetworkConnected(context: Context?): Boolean {
        // activeNetworkInfo is null when there is no default network, which counts as not
        // connected, as does a null context.
        if (context != null) {
            val mConnectivityManager = context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val mNetworkInfo = mConnectivityManager.activeNetworkInfo
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable
            }
        }
        return false
    }

    /**
     * 判断是否为空
     */
    fun isEmpty(view: TextView): Boolean {
        // Because getText trims, a field holding only spaces counts as empty.
        return TextUtils.isEmpty(getText(view))
    }

    /**
     * 判断是否为空
     */
    fun isEmpty(view: EditText): Boolean {
        return TextUtils.isEmpty(getText(view))
    }

    /**
     * 验证手机号
     *
     * @param mobile
     * @return
     */
    fun isMobile(mobile: String): Boolean {
        // Matches 11 digits starting with 1 and then 2 to 9; the length check repeats what the
        // regex already demands.
        val p = Pattern.compile("^[1][2-9][0-9]{9}$")
        val m = p.matcher(mobile)
        return m.matches() && mobile.length == 11
    }

    /**
     * 验证座机
     */
    fun isPhone(phone: String): Boolean {
        // Longer than nine characters means area code form: 0, two or three digits from 1 to 9, a
        // hyphen and 5 to 10 digits, e.g. "021-12345678". Otherwise 6 to 9 digits not starting
        // with 0 are expected.
        val p1: Pattern
        var match: Matcher
        //区号，分机号
        val regex = "^[0][1-9]{2,3}-[0-9]{5,10}$"
        p1 = Pattern.compile(regex)
        if (phone.length > 9) { //如果是区号加分机号 or 400号码
            match = p1.matcher(phone)
            return match.matches()
        } else  // 普通座机
        {
            val p = Pattern.compile("^[1-9]{1}[0-9]{5,8}$")
            match = p.matcher(phone)
            return match.matches()
        }
    }

    /**
     * A null time throws at !!; the output follows the default time zone.
     */
    fun timeStampDate(time: Long?): String {
        val format = SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss")
        val date = Date(time!!)
        return format.format(date)
    }

    /**
     * Same as timeStampDate but only year, month and day.
     */
    fun timeDate(time: Long?): String {
        val format = SimpleDateFormat("yyyy-MM-dd")
        val date = Date(time!!)
        return format.format(date)
    }

    /**
     * 将手机号中间设置成****
     */
    @JvmStatic
    fun phonePwd(phone: String): String{
        // Empty input or more than 11 characters gives ""; shorter input without an 11-digit run,
        // like "12345", comes back as is.
        return if (TextUtils.isEmpty(phone) || phone.length>11) {
            ""
        } else phone.replace("(\\d{3})\\d{4}(\\d{4})".toRegex(), "$1****$2")
    }

    /**
     * bitmap转为base64
     */
    fun bitmaptoString(
        bitmap: Bitmap
    ): String? {
        // PNG is lossless, so the quality 100 has no effect; DEFAULT adds line breaks to the
        // Base64 text.
        val bStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream)
        val bytes = bStream.toByteArray()
        return android.util.Base64.encodeToString(bytes, android.util.Base64.DEFAULT)
    }

    /**
     * EditText extends TextView, so both branches read text the same way; any other view, or null,
     * gives "". The result is trimmed like checkEditText.
     */
    fun getText(view: View?): String {
        val result = if (view is EditText) {
            view.text.toString()
        } else if (view is TextView) {
            view.text.toString()
        } else {
            ""
        }
        return if (TextUtils.isEmpty(result)) {
            ""
        } else result.trim { it <= ' ' }
    }

    /**
     * 获取屏幕的宽度（单位：px）
     * @param context
     * @return 屏幕宽度
     */
    fun getDisplayWidth(context: Context): Int {
        //获取屏幕信息
        val dm: DisplayMetrics = context.resources.displayMetrics
        // The width in pixels from the context's current display metrics, which follow
        // orientation.
        return dm.widthPixels //返回屏幕宽度
    }

    /**
     * 获取屏幕的高度(单位：px)
     * @param context
     * @return 屏幕高度
     */
    fun getDisplayHeight(context: Context): Int {
        //获取屏幕信息
        val dm: DisplayMetrics = context.resources.displayMetrics
        return dm.heightPixels //返回屏幕高度
    }

    @JvmStatic
    fun dip2px(dip: Float, context: Context): Int {
        // Truncates instead of rounding, unlike dp2px: 6 dp at density 2.75 is 16.5, giving 16
        // here but 17 from dp2px.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dip,
            context.resources.displayMetrics
        ).toInt()
    }

    /**
     * 验证邮箱
     *
     * @param email
     * @return
     */
    fun isEmail(email: String?): Boolean {
        // Needs a local part of letters, digits, _, - or ., then either dot-ended domain labels or
        // a bracketed three-number IP prefix, and ends in two to four letters or one to three
        // digits with an optional ].
        if (TextUtils.isEmpty(email)) {
            return false
        }
        val p =
            Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$")
        val m = p.matcher(email)
        return m.matches()
    }


    /**
     * 只允许字母和数字
     *
     * @param str
     * @return
     */
    fun isLetterNum(str: String?): Boolean {
        // The + means an empty string fails.
        val p = Pattern.compile("^[A-Za-z0-9]+$")
        val m = p.matcher(str)
        return m.matches()
    }

    /**
     * 验证小数
     *
     * @param str 2位小数
     * @return
     */
    fun isNum(str: String?): Boolean {
        // Digits with at most one dot and up to two digits after it: "12", "12." and "12.34" pass,
        // ".5" and "1.234" fail.
        val p = Pattern.compile("^[0-9]+\\.{0,1}[0-9]{0,2}$")
        val m = p.matcher(str)
        return m.matches()
    }

    /**
     * 正则匹配短信验证码
     */
    fun patternCode(patternContent: String?): String? {
        if (TextUtils.isEmpty(patternContent)) {
            return null
        }
        // Finds the first run of exactly four digits with no digit on either side: "code 1234, ref
        // 567890" gives "1234", while "123456" alone gives null.
        val p = Pattern.compile("(?<!\\d)\\d{4}(?!\\d)")
        val matcher = p.matcher(patternContent)
        return if (matcher.find()) {
            matcher.group()
        } else null
    }

    /**
     * nextInt(36) picks among the 26 lowercase letters and 10 digits; a length of zero or less
     * gives "".
     */
    fun getRandomString(length: Int): String? {
        val str = "abcdefghijklmnopqrstuvwxyz0123456789"
        val random = Random()
        val sb = StringBuffer()
        for (i in 0 until length) {
            val number = random.nextInt(36)
            sb.append(str[number])
        }
        return sb.toString()
    }

    fun bitmapToByte(bitmap: Bitmap): ByteArray? { //压缩并转码
        val baos = ByteArrayOutputStream()
        // PNG output, so the quality argument is ignored and the bytes are lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
        return baos.toByteArray()
    }

    fun setShapeBackgroundColor(
        context: Context,
        view: View,
        attr: Int
    ) { //1.获取shape背景的对象
        // The view's background must be a GradientDrawable, or the cast throws. The theme
        // attribute is read into a color, falling back to 0 (transparent) if it is not set, and
        // the TypedArray is recycled once read.
        val gradientDrawable = view.background as GradientDrawable
        //2.获取属性对应的颜色值
        val typedArray = context.obtainStyledAttributes(intArrayOf(attr))
        val color = typedArray.getColor(0, 0)
        //3.设置颜色
        gradientDrawable.setColor(color)
        typedArray.recycle()
    }

    /**
     * 设置复制内容
     * [content]内容
     */
    @JvmStatic
    fun setCopy(content: String?, context: Activity) {
        // The clipboard is set even for null or empty content, but the toast shows only for
        // non-empty content.
        val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        cmb.text = content
        if (!TextUtils.isEmpty(content)) {
            Toast.makeText(context, "复制成功", Toast.LENGTH_LONG).show()
        }
    }

}
