/*
 * Static helpers for the Spigot side of the bridge. They turn millisecond and second counts into
 * clock strings or formatted dates, map two-letter country codes to names, pack strings into
 * plugin messages for the proxy, expand %name% placeholders for a player, check whether a string
 * parses as JSON, and order a map by its values. Placeholder expansion starts in Placeholder,
 * which sends names with an underscore after their first character to getAdvancedPlaceholders and
 * the rest to getSimplePlaceholders. When neither gives a value it falls back to PlaceholderAPI,
 * and it ends with the plugin's format. Many helpers reach message templates, caches or the server
 * through NetworkManagerBridge.getInstance(). The only field is the compiled placeholder pattern,
 * and sendToServer is the only instance method.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.utils;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.modules.player.NMPlayer;
import me.Pelvivex.NetworkManagerBridgeAPI.PermissionManager;
import me.Pelvivex.NetworkManagerBridgeAPI.exceptions.LanguageNotFoundException;
import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Methods {

    /**
     * Matches a percent sign, one or more characters that are not percent signs, and a closing
     * percent sign, with group 1 holding the bare name, so "%uuid%" yields "uuid". A stray percent
     * sign pairs with the next one: in "50% off %x%" the first match is "% off %", and %x% is then
     * not matched.
     */
    private static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("[%]([^%]+)[%]");

    /**
     * Parse onlinetime into spigot header/footer
     *
     * @return OnlineTime as String
     */
    public static String parseOnlineTime(int Millis, String result) {

        // Splits the millisecond count into clock parts by integer division and remainder; hours
        // wrap at 24 and whole days are dropped. For 3,723,000 ms, seconds = 3723 % 60 = 3,
        // minutes = 62 % 60 = 2 and hours = 1.
        int s = Millis / 1000 % 60;
        int m = Millis / (60 * 1000) % 60;
        int h = Millis / (60 * 60 * 1000) % 24;

        // replaceAll reads "%h%" as a regex, which matches literally because it has no special
        // characters, and the replacement is plain digits, so no group references are read. Every
        // copy of each token is replaced without zero padding, so "%h%:%m%" with the example above
        // gives "1:2".
        result = result.replaceAll("%h%", (h + ""));
        result = result.replaceAll("%m%", (m + ""));
        result = result.replaceAll("%s%", (s + ""));
        // Turns ampersand colour codes into the section sign that Minecraft reads, so templates
        // can be written with "&".
        result = result.replaceAll("&", "§");
        return result;
    }

    /**
     * Convert Minutes into minutes ticks
     *
     * @param Minutes
     * @return Minute Ticks
     */
    public static Long getMinuteTicks(Integer Minutes) {
        // Minecraft runs at 20 ticks a second, so a minute is 1200 ticks and 5 minutes gives 6000.
        // Multiplying by the long value keeps the product in long arithmetic. A null argument
        // throws when it is unboxed.
        return 20 * 60 * Minutes.longValue();
    }

    /**
     * Convert second into hh:mm:ss
     *
     * @param nSecondTime
     * @return hh:mm:ss as string
     */
    public static String ConvertSecondToHHMMSSString(int nSecondTime) {
        // Adds the seconds to midnight, so values of a day or more wrap around and negative values
        // count back from midnight, with -1 giving "23:59:59". LocalTime.toString drops zero
        // seconds, so 3600 gives "01:00" while 3661 gives "01:01:01".
        return LocalTime.MIN.plusSeconds(nSecondTime).toString();
    }

    /**
     * Peels off whole hours, then whole minutes, then seconds from what is left. Hours are not
     * wrapped and nothing is padded, so 3,723,000 ms gives "1:2:3" and 90,000,000 ms gives
     * "25:0:0". Leftover milliseconds are dropped.
     */
    public static String parseOnlineTimeToTimeFormat(long Millis) {
        long hours = TimeUnit.MILLISECONDS.toHours(Millis);
        Millis -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(Millis);
        Millis -= TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(Millis);
        return hours + "" + ":" + minutes + "" + ":" + seconds + "";
    }


    /**
     * Reads the pattern from the "lang_datetime_format" message and formats the instant in the
     * JVM's default time zone. The argument must be a decimal long held in a string, or
     * Long.parseLong throws NumberFormatException. An invalid pattern makes the SimpleDateFormat
     * constructor throw.
     */
    public static String ConvertMilliSecondsToFormattedDate(String milliSeconds) {
        NetworkManagerBridge.getInstance().getCacheManager().getCachedValues();
        String dateFormat = NetworkManagerBridge.getInstance().getMessage("lang_datetime_format");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.parseLong(milliSeconds));
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * Convert Date into a formated
     *
     * @param millis Milliseconds
     * @return Date in Lookup Format
     */
    private static String lookupDateTimeFormat(long millis) {
        // A new SimpleDateFormat is built on each call from "lang_lookup_datetime_format", so the
        // pattern always follows the current message and no formatter instance is kept between
        // calls.
        return new SimpleDateFormat(NetworkManagerBridge.getInstance().getMessage("lang_lookup_datetime_format")).format(new Date(millis));
    }

    /**
     * Upper-cases the code first, so "de" and "DE" both give "Germany", then tests each known code
     * in turn. A null code throws on toUpperCase. The value "UNDEFINED" maps to "Not Set", and
     * both "KP" and "KR" give "Korea".
     */
    public static String countryCodeToCountry(String country) {

        country = country.toUpperCase();
        if (country.equals("AF")) {
            return "Afghanistan";
        }
        if (country.equals("UNDEFINED")) {
            return "Not Set";
        }
        if (country.equals("AX")) {
            return "Aland Islands";
        }
        if (country.equals("AL")) {
            return "Albania";
        }
        if (country.equals("DZ")) {
            return "Algeria";
        }
        if (country.equals("AS")) {
            return "American Samoa";
        }
        if (country.equals("AD")) {
            return "Andorra";
        }
        if (country.equals("AO")) {
            return "Angola";
        }
        if (country.equals("AI")) {
            return "Anguilla";
        }
        if (country.equals("AQ")) {
            return "Antarctica";
        }
        if (country.equals("AG")) {
            return "Antigua and Barbuda";
        }
        if (country.equals("AR")) {
            return "Argentina";
        }
        if (country.equals("AM")) {
            return "Armenia";
        }
        if (country.equals("AW")) {
            return "Aruba";
        }
        if (country.equals("AU")) {
            return "Australia";
        }
        if (country.equals("AT")) {
            return "Austria";
        }
        if (country.equals("AZ")) {
            return "Azerbaijan";
        }
        if (country.equals("BS")) {
            return "Bahamas the";
        }
        if (country.equals("BH")) {
            return "Bahrain";
        }
        if (country.equals("BD")) {
            return "Bangladesh";
        }
        if (country.equals("BB")) {
            return "Barbados";
        }
        if (country.equals("BY")) {
            return "Belarus";
        }
        if (country.equals("BE")) {
            return "Belgium";
        }
        if (country.equals("BZ")) {
            return "Belize";
        }
        if (country.equals("BJ")) {
            return "Benin";
        }
        if (country.equals("BM")) {
            return "Bermuda";
        }
        if (country.equals("BT")) {
            return "Bhutan";
        }
        if (country.equals("BO")) {
            return "Bolivia";
        }
        if (country.equals("BA")) {
            return "Bosnia and Herzegovina";
        }
        if (country.equals("BW")) {
            return "Botswana";
        }
        if (country.equals("BV")) {
            return "Bouvet Island (Bouvetoya)";
        }
        if (country.equals("BR")) {
            return "Brazil";
        }
        if (country.equals("IO")) {
            return "British Indian Ocean Territory (Chagos Archipelago)";
        }
        if (country.equals("VG")) {
            return "British Virgin Islands";
        }
        if (country.equals("BN")) {
            return "Brunei Darussalam";
        }
        if (country.equals("BG")) {
            return "Bulgaria";
        }
        if (country.equals("BF")) {
            return "Burkina Faso";
        }
        if (country.equals("BI")) {
            return "Burundi";
        }
        if (country.equals("KH")) {
            return "Cambodia";
        }
        if (country.equals("CM")) {
            return "Cameroon";
        }
        if (country.equals("CA")) {
            return "Canada";
        }
        if (country.equals("CV")) {
            return "Cape Verde";
        }
        if (country.equals("KY")) {
            return "Cayman Islands";
        }
        if (country.equals("CF")) {
            return "Central African Republic";
        }
        if (country.equals("TD")) {
            return "Chad";
        }
        if (country.equals("CL")) {
            return "Chile";
        }
        if (country.equals("CN")) {
            return "China";
        }
        if (country.equals("CX")) {
            return "Christmas Island";
        }
        if (country.equals("CC")) {
            return "Cocos (Keeling) Islands";
        }
        if (country.equals("CO")) {
            return "Colombia";
        }
        if (country.equals("KM")) {
            return "Comoros the";
        }
        if (country.equals("CD")) {
            return "Congo";
        }
        if (country.equals("CG")) {
            return "Congo the";
        }
        if (country.equals("CK")) {
            return "Cook Islands";
        }
        if (country.equals("CR")) {
            return "Costa Rica";
        }
        if (country.equals("CI")) {
            return "Cote d\"Ivoire";
        }
        if (country.equals("HR")) {
            return "Croatia";
        }
        if (country.equals("CU")) {
            return "Cuba";
        }
        if (country.equals("CY")) {
            return "Cyprus";
        }
        if (country.equals("CZ")) {
            return "Czech Republic";
        }
        if (country.equals("DK")) {
            return "Denmark";
        }
        if (country.equals("DJ")) {
            return "Djibouti";
        }
        if (country.equals("DM")) {
            return "Dominica";
        }
        if (country.equals("DO")) {
            return "Dominican Republic";
        }
        if (country.equals("EC")) {
            return "Ecuador";
        }
        if (country.equals("EG")) {
            return "Egypt";
        }
        if (country.equals("SV")) {
            return "El Salvador";
        }
        if (country.equals("GQ")) {
            return "Equatorial Guinea";
        }
        if (country.equals("ER")) {
            return "Eritrea";
        }
        if (country.equals("EE")) {
            return "Estonia";
        }
        if (country.equals("ET")) {
            return "Ethiopia";
        }
        if (country.equals("FO")) {
            return "Faroe Islands";
        }
        if (country.equals("FK")) {
            return "Falkland Islands (Malvinas)";
        }
        if (country.equals("FJ")) {
            return "Fiji the Fiji Islands";
        }
        if (country.equals("FI")) {
            return "Finland";
        }
        if (country.equals("FR")) {
            return "France, French Republic";
        }
        if (country.equals("GF")) {
            return "French Guiana";
        }
        if (country.equals("PF")) {
            return "French Polynesia";
        }
        if (country.equals("TF")) {
            return "French Southern Territories";
        }
        if (country.equals("GA")) {
            return "Gabon";
        }
        if (country.equals("GM")) {
            return "Gambia the";
        }
        if (country.equals("GE")) {
            return "Georgia";
        }
        if (country.equals("DE")) {
            return "Germany";
        }
        if (country.equals("GH")) {
            return "Ghana";
        }
        if (country.equals("GI")) {
            return "Gibraltar";
        }
        if (country.equals("GR")) {
            return "Greece";
        }
        if (country.equals("GL")) {
            return "Greenland";
        }
        if (country.equals("GD")) {
            return "Grenada";
        }
        if (country.equals("GP")) {
            return "Guadeloupe";
        }
        if (country.equals("GU")) {
            return "Guam";
        }
        if (country.equals("GT")) {
            return "Guatemala";
        }
        if (country.equals("GG")) {
            return "Guernsey";
        }
        if (country.equals("GN")) {
            return "Guinea";
        }
        if (country.equals("GW")) {
            return "Guinea-Bissau";
        }
        if (country.equals("GY")) {
            return "Guyana";
        }
        if (country.equals("HT")) {
            return "Haiti";
        }
        if (country.equals("HM")) {
            return "Heard Island and McDonald Islands";
        }
        if (country.equals("VA")) {
            return "Holy See (Vatican City State)";
        }
        if (country.equals("HN")) {
            return "Honduras";
        }
        if (country.equals("HK")) {
            return "Hong Kong";
        }
        if (country.equals("HU")) {
            return "Hungary";
        }
        if (country.equals("IS")) {
            return "Iceland";
        }
        if (country.equals("IN")) {
            return "India";
        }
        if (country.equals("ID")) {
            return "Indonesia";
        }
        if (country.equals("IR")) {
            return "Iran";
        }
        if (country.equals("IQ")) {
            return "Iraq";
        }
        if (country.equals("IE")) {
            return "Ireland";
        }
        if (country.equals("IM")) {
            return "Isle of Man";
        }
        if (country.equals("IL")) {
            return "Israel";
        }
        if (country.equals("IT")) {
            return "Italy";
        }
        if (country.equals("JM")) {
            return "Jamaica";
        }
        if (country.equals("JP")) {
            return "Japan";
        }
        if (country.equals("JE")) {
            return "Jersey";
        }
        if (country.equals("JO")) {
            return "Jordan";
        }
        if (country.equals("KZ")) {
            return "Kazakhstan";
        }
        if (country.equals("KE")) {
            return "Kenya";
        }
        if (country.equals("KI")) {
            return "Kiribati";
        }
        if (country.equals("KP")) {
            return "Korea";
        }
        if (country.equals("KR")) {
            return "Korea";
        }
        if (country.equals("KW")) {
            return "Kuwait";
        }
        if (country.equals("KG")) {
            return "Kyrgyz Republic";
        }
        if (country.equals("LA")) {
            return "Lao";
        }
        if (country.equals("LV")) {
            return "Latvia";
        }
        if (country.equals("LB")) {
            return "Lebanon";
        }
        if (country.equals("LS")) {
            return "Lesotho";
        }
        if (country.equals("LR")) {
            return "Liberia";
        }
        if (country.equals("LY")) {
            return "Libyan Arab Jamahiriya";
        }
        if (country.equals("LI")) {
            return "Liechtenstein";
        }
        if (country.equals("LT")) {
            return "Lithuania";
        }
        if (country.equals("LU")) {
            return "Luxembourg";
        }
        if (country.equals("MO")) {
            return "Macao";
        }
        if (country.equals("MK")) {
            return "Macedonia";
        }
        if (country.equals("MG")) {
            return "Madagascar";
        }
        if (country.equals("MW")) {
            return "Malawi";
        }
        if (country.equals("MY")) {
            return "Malaysia";
        }
        if (country.equals("MV")) {
            return "Maldives";
        }
        if (country.equals("ML")) {
            return "Mali";
        }
        if (country.equals("MT")) {
            return "Malta";
        }
        if (country.equals("MH")) {
            return "Marshall Islands";
        }
        if (country.equals("MQ")) {
            return "Martinique";
        }
        if (country.equals("MR")) {
            return "Mauritania";
        }
        if (country.equals("MU")) {
            return "Mauritius";
        }
        if (country.equals("YT")) {
            return "Mayotte";
        }
        if (country.equals("MX")) {
            return "Mexico";
        }
        if (country.equals("FM")) {
            return "Micronesia";
        }
        if (country.equals("MD")) {
            return "Moldova";
        }
        if (country.equals("MC")) {
            return "Monaco";
        }
        if (country.equals("MN")) {
            return "Mongolia";
        }
        if (country.equals("ME")) {
            return "Montenegro";
        }
        if (country.equals("MS")) {
            return "Montserrat";
        }
        if (country.equals("MA")) {
            return "Morocco";
        }
        if (country.equals("MZ")) {
            return "Mozambique";
        }
        if (country.equals("MM")) {
            return "Myanmar";
        }
        if (country.equals("NA")) {
            return "Namibia";
        }
        if (country.equals("NR")) {
            return "Nauru";
        }
        if (country.equals("NP")) {
            return "Nepal";
        }
        if (country.equals("AN")) {
            return "Netherlands Antilles";
        }
        if (country.equals("NL")) {
            return "Netherlands";
        }
        if (country.equals("NC")) {
            return "New Caledonia";
        }
        if (country.equals("NZ")) {
            return "New Zealand";
        }
        if (country.equals("NI")) {
            return "Nicaragua";
        }
        if (country.equals("NE")) {
            return "Niger";
        }
        if (country.equals("NG")) {
            return "Nigeria";
        }
        if (country.equals("NU")) {
            return "Niue";
        }
        if (country.equals("NF")) {
            return "Norfolk Island";
        }
        if (country.equals("MP")) {
            return "Northern Mariana Islands";
        }
        if (country.equals("NO")) {
            return "Norway";
        }
        if (country.equals("OM")) {
            return "Oman";
        }
        if (country.equals("PK")) {
            return "Pakistan";
        }
        if (country.equals("PW")) {
            return "Palau";
        }
        if (country.equals("PS")) {
            return "Palestinian Territory";
        }
        if (country.equals("PA")) {
            return "Panama";
        }
        if (country.equals("PG")) {
            return "Papua New Guinea";
        }
        if (country.equals("PY")) {
            return "Paraguay";
        }
        if (country.equals("PE")) {
            return "Peru";
        }
        if (country.equals("PH")) {
            return "Philippines";
        }
        if (country.equals("PN")) {
            return "Pitcairn Islands";
        }
        if (country.equals("PL")) {
            return "Poland";
        }
        if (country.equals("PT")) {
            return "Portugal, Portuguese Republic";
        }
        if (country.equals("PR")) {
            return "Puerto Rico";
        }
        if (country.equals("QA")) {
            return "Qatar";
        }
        if (country.equals("RE")) {
            return "Reunion";
        }
        if (country.equals("RO")) {
            return "Romania";
        }
        if (country.equals("RU")) {
            return "Russian Federation";
        }
        if (country.equals("RW")) {
            return "Rwanda";
        }
        if (country.equals("BL")) {
            return "Saint Barthelemy";
        }
        if (country.equals("SH")) {
            return "Saint Helena";
        }
        if (country.equals("KN")) {
            return "Saint Kitts and Nevis";
        }
        if (country.equals("LC")) {
            return "Saint Lucia";
        }
        if (country.equals("MF")) {
            return "Saint Martin";
        }
        if (country.equals("PM")) {
            return "Saint Pierre and Miquelon";
        }
        if (country.equals("VC")) {
            return "Saint Vincent and the Grenadines";
        }
        if (country.equals("WS")) {
            return "Samoa";
        }
        if (country.equals("SM")) {
            return "San Marino";
        }
        if (country.equals("ST")) {
            return "Sao Tome and Principe";
        }
        if (country.equals("SA")) {
            return "Saudi Arabia";
        }
        if (country.equals("SN")) {
            return "Senegal";
        }
        if (country.equals("RS")) {
            return "Serbia";
        }
        if (country.equals("SC")) {
            return "Seychelles";
        }
        if (country.equals("SL")) {
            return "Sierra Leone";
        }
        if (country.equals("SG")) {
            return "Singapore";
        }
        if (country.equals("SK")) {
            return "Slovakia (Slovak Republic)";
        }
        if (country.equals("SI")) {
            return "Slovenia";
        }
        if (country.equals("SB")) {
            return "Solomon Islands";
        }
        if (country.equals("SO")) {
            return "Somalia, Somali Republic";
        }
        if (country.equals("ZA")) {
            return "South Africa";
        }
        if (country.equals("GS")) {
            return "South Georgia and the South Sandwich Islands";
        }
        if (country.equals("ES")) {
            return "Spain";
        }
        if (country.equals("LK")) {
            return "Sri Lanka";
        }
        if (country.equals("SD")) {
            return "Sudan";
        }
        if (country.equals("SR")) {
            return "Suriname";
        }
        if (country.equals("SJ")) {
            return "Svalbard & Jan Mayen Islands";
        }
        if (country.equals("SZ")) {
            return "Swaziland";
        }
        if (country.equals("SE")) {
            return "Sweden";
        }
        if (country.equals("CH")) {
            return "Switzerland, Swiss Confederation";
        }
        if (country.equals("SY")) {
            return "Syrian Arab Republic";
        }
        if (country.equals("TW")) {
            return "Taiwan";
        }
        if (country.equals("TJ")) {
            return "Tajikistan";
        }
        if (country.equals("TZ")) {
            return "Tanzania";
        }
        if (country.equals("TH")) {
            return "Thailand";
        }
        if (country.equals("TL")) {
            return "Timor-Leste";
        }
        if (country.equals("TG")) {
            return "Togo";
        }
        if (country.equals("TK")) {
            return "Tokelau";
        }
        if (country.equals("TO")) {
            return "Tonga";
        }
        if (country.equals("TT")) {
            return "Trinidad and Tobago";
        }
        if (country.equals("TN")) {
            return "Tunisia";
        }
        if (country.equals("TR")) {
            return "Turkey";
        }
        if (country.equals("TM")) {
            return "Turkmenistan";
        }
        if (country.equals("TC")) {
            return "Turks and Caicos Islands";
        }
        if (country.equals("TV")) {
            return "Tuvalu";
        }
        if (country.equals("UG")) {
            return "Uganda";
        }
        if (country.equals("UA")) {
            return "Ukraine";
        }
        if (country.equals("AE")) {
            return "United Arab Emirates";
        }
        if (country.equals("GB")) {
            return "United Kingdom";
        }
        if (country.equals("US")) {
            return "United States of America";
        }
        if (country.equals("UM")) {
            return "United States Minor Outlying Islands";
        }
        if (country.equals("VI")) {
            return "United States Virgin Islands";
        }
        if (country.equals("UY")) {
            return "Uruguay, Eastern Republic of";
        }
        if (country.equals("UZ")) {
            return "Uzbekistan";
        }
        if (country.equals("VU")) {
            return "Vanuatu";
        }
        if (country.equals("VE")) {
            return "Venezuela";
        }
        if (country.equals("VN")) {
            return "Vietnam";
        }
        if (country.equals("WF")) {
            return "Wallis and Futuna";
        }
        if (country.equals("EH")) {
            return "Western Sahara";
        }
        if (country.equals("YE")) {
            return "Yemen";
        }
        if (country.equals("ZM")) {
            return "Zambia";
        }
        if (country.equals("ZW")) {
            return "Zimbabwe";
        }
        // Any code not listed above, such as a three-letter code, falls through to an em dash.
        return "—";
    }

    /**
     * writeUTF writes a two-byte length followed by modified UTF-8, so the receiver has to read
     * the payload with readUTF. A string whose encoding exceeds 65535 bytes throws
     * UTFDataFormatException; the trace is printed, and whatever was written, possibly nothing, is
     * still sent after the catch.
     */
    public static void sendMessageToBungee(String channel, String msg) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(b)) {
            out.writeUTF(msg);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        NetworkManagerBridge.getInstance().getServer().sendPluginMessage(NetworkManagerBridge.getInstance(), channel, b.toByteArray());
    }

    /**
     * Sends the same message through the given player; with no player it goes through the server
     * like the two-argument form.
     */
    public static void sendMessageToBungee(String channel, Player player, String msg) {
        if (player == null) {
            sendMessageToBungee(channel, msg);
            return;
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(b)) {
            out.writeUTF(msg);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        player.sendPluginMessage(NetworkManagerBridge.getInstance(), channel, b.toByteArray());
    }

    /**
     * "dark red" gives "Dark red".
     */
    public static String firstUpperCase(String s) {
        // Only the first character changes, so "hELLO" becomes "HELLO". A null string throws.
        return s.isEmpty() ? s : s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    /**
     * Always uses the "BungeeCord" channel and writes the "Connect" subchannel followed by the
     * target server name, which is the proxy's request to move the player to that server.
     */
    public void sendToServer(String server, Player player) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(b)) {
            out.writeUTF("Connect");
            out.writeUTF(server);
            // The send sits inside the try, so nothing goes out if either write fails. A null
            // player throws here.
            player.sendPluginMessage(NetworkManagerBridge.getInstance(), "BungeeCord", b.toByteArray());
        } catch (IOException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Delegates to the plugin instance's msg so callers can reach it statically.
     */
    public static void msg(CommandSender sender, String message) {
        NetworkManagerBridge.getInstance().msg(sender, message);
    }

    /**
     * Delegates to the plugin's format, which Placeholder also applies as its last step.
     */
    public static String format(String s) {
        return NetworkManagerBridge.getInstance().format(s);
    }

    /**
     * Replaces each %name% token with a value from this class. When no value is found and
     * PlaceholderAPI is enabled, the whole text is handed to that plugin instead. A null text
     * skips scanning and goes straight to format.
     */
    public static String Placeholder(me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player player, String text) {
        if (text == null) {
            return NetworkManagerBridge.getInstance().format(text);
        }

        // The matcher keeps scanning the original string even after text is reassigned, so tokens
        // inside inserted values are never expanded in this pass and replacements never shift the
        // scan.
        Matcher m = PLACEHOLDER_PATTERN.matcher(text);
        while (m.find()) {
            String placeholder = m.group(1);
            int index = placeholder.indexOf("_");
            // A name with an underscore after its first character is treated as an advanced
            // placeholder. A leading underscore, as in "%_x%", or no underscore at all sends the
            // name to the simple lookup.
            if (index > 0 && index < placeholder.length()) {

                // Lower-cases only the part before the first underscore and keeps the rest as
                // written, so "MESSAGE_lang_prefix" becomes "message_lang_prefix".
                String identifier = placeholder.substring(0, index).toLowerCase() + "_" + placeholder.substring(index + 1);
                String value = getAdvancedPlaceholders(player, identifier);

                if (value != null) {
                    // String.replace swaps every copy of this token in the current text, so a
                    // repeated token is filled on its first match and later matches of it find
                    // nothing left to replace.
                    text = text.replace("%" + placeholder + "%", Matcher.quoteReplacement(value));
                } else if (NetworkManagerBridge.getInstance().getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
                    // This fallback passes the whole text, not just this token, to PlaceholderAPI.
                    // The player must be an NMPlayer here, or the cast throws ClassCastException.
                    text = PlaceholderAPI.setPlaceholders(((NMPlayer) player).getBukkitPlayer(), text);
                }

                // Skips the simple lookup, so an underscored name is never tested against the
                // plain keys.
                continue;
            }
            // Simple names are matched exactly as written, so "%UUID%" is not found here and
            // either falls back to PlaceholderAPI or stays in the text.
            String value = getSimplePlaceholders(player, placeholder);

            if (value != null) {
                text = text.replace("%" + placeholder + "%", Matcher.quoteReplacement(value));
            } else if (NetworkManagerBridge.getInstance().getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
                text = PlaceholderAPI.setPlaceholders(((NMPlayer) player).getBukkitPlayer(), text);
            }

        }

        // Example: "%playername% is %status%" for an online player becomes the real name followed
        // by the "lang_online" message, and then passes through format.
        return NetworkManagerBridge.getInstance().format(text);
    }

    /**
     * Returns null for any name it does not know, which tells Placeholder to try PlaceholderAPI.
     * The permission manager is fetched before the switch, whichever case runs.
     */
    private static String getSimplePlaceholders(me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player player, String identifier) {
        PermissionManager permissionManager = NetworkManagerBridge.getInstance().getPermissionManager();
        switch (identifier) {
            case "newline":
                return "\n";
            case "pluginprefix":
                return NetworkManagerBridge.getInstance().getMessage(player.getLanguage(), "lang_prefix");
            case "uuid":
                return player.getUuid().toString();
            case "playername":
                return player.getRealName();
            case "username":
                return player.getUserName();
            case "nickname":
                return player.getNickNameOrUserName();
            case "country":
                return countryCodeToCountry(player.getCountry());
            case "version":
                return player.getParsedVersion(player.getVersion());
            case "ip":
                return player.getIp();
            case "tag":
                // A missing tag gives an empty string, so the token disappears instead of printing
                // "null".
                return player.getTag() == null ? "" : player.getTag();
            case "playtime":
                // The stored playtime is rendered with the player's "lang_tabheader_timeformat"
                // template through parseOnlineTime, so hours wrap at 24.
                return parseOnlineTime(player.getPlaytime(), NetworkManagerBridge.getInstance().getMessage(player.getLanguage(), "lang_tabheader_timeformat"));
            case "liveplaytime":
                // Live playtime adds the time since the last login to the stored total. For
                // example, 2 hours stored plus 30 minutes since login gives 9,000,000 ms, shown as
                // 2 hours and 30 minutes. The long sum is narrowed to int, so totals above
                // Integer.MAX_VALUE ms, about 24.8 days, wrap.
                return parseOnlineTime((int) (player.getPlaytime() + (System.currentTimeMillis() - player.getLastlogin())), NetworkManagerBridge.getInstance().getMessage(player.getLanguage(), "lang_tabheader_timeformat"));
            case "namecolor":
                return player.getNameColor();
            case "status":
                return player.getOnlineState() ? NetworkManagerBridge.getInstance().getMessage(player.getLanguage(), "lang_online") : NetworkManagerBridge.getInstance().getMessage(player.getLanguage(), "lang_offline");
            case "language":
                try {
                    // A language id with no entry in the cached languages yields a readable error
                    // string instead of an exception reaching the caller.
                    return NetworkManagerBridge.getInstance().getCacheManager().getCachedLanguages().getLanguage(player.getLanguage()).getName();
                } catch (LanguageNotFoundException ex) {
                    return "Language with id: " + player.getLanguage() + " does not exist!";
                }
            case "firstlogin":
                return lookupDateTimeFormat(player.getFirstlogin());
            case "lastlogin":
                return lookupDateTimeFormat(player.getLastlogin());
            case "lastlogout":
                return lookupDateTimeFormat(player.getLastlogout());
            case "players":
                // Counts the players online on this server, not across the network.
                return String.valueOf(NetworkManagerBridge.getInstance().getServer().getOnlinePlayers().size());
            case "ownprefix":
                // Each prefix and suffix case looks up the permission player by UUID and gives an
                // empty string when the value is null.
                return permissionManager.getPermissionPlayer(player.getUuid()).getOwnPrefix() != null ? permissionManager.getPermissionPlayer(player.getUuid()).getOwnPrefix() : "";
            case "ownsuffix":
                return permissionManager.getPermissionPlayer(player.getUuid()).getOwnSuffix() != null ? permissionManager.getPermissionPlayer(player.getUuid()).getOwnSuffix() : "";
            case "prefix":
                return permissionManager.getPermissionPlayer(player.getUuid()).getPrefix() != null ? permissionManager.getPermissionPlayer(player.getUuid()).getPrefix() : "";
            case "suffix":
                return permissionManager.getPermissionPlayer(player.getUuid()).getSuffix() != null ? permissionManager.getPermissionPlayer(player.getUuid()).getSuffix() : "";
            case "primarygroup":
                // Yields the primary group's name, or an empty string when the player has no
                // primary group.
                return permissionManager.getPermissionPlayer(player.getUuid()).getPrimaryGroup() != null ? permissionManager.getPermissionPlayer(player.getUuid()).getPrimaryGroup().getName() : "";
            default:
                return null;
        }
    }

    /**
     * Handles only names that start with "message_", reading the rest as a message key in the
     * player's language; any other name returns null. The rest is split on underscores and
     * rejoined, which keeps inner underscores but drops trailing ones, so "lang_prefix__" looks up
     * "lang_prefix".
     */
    private static String getAdvancedPlaceholders(me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player player, String identifier) {

        if (identifier.startsWith("message_")) {
            // replaceFirst reads its pattern as a regex, which matches literally here. Because the
            // name starts with "message_", that prefix is what gets removed.
            identifier = identifier.replaceFirst("message_", "");
            String[] parts = identifier.split("_");
            StringBuilder sb = new StringBuilder();
            for (String arg : parts) {
                sb.append(arg).append("_");
            }
            // Drops the underscore appended after the last part.
            if (sb.length() > 0 && parts.length > 0) {
                sb = new StringBuilder(sb.substring(0, sb.length() - 1));
            }
            String message = NetworkManagerBridge.getInstance().getMessage(player.getLanguage(), sb.toString());

            // When no message exists, the key text after the prefix is returned as written, so an
            // unknown "%message_foo%" shows "foo".
            if (message == null) {
                return identifier;
            } else {
                return message;
            }
        }
        // A null return makes Placeholder fall back to PlaceholderAPI.
        return null;
    }

    /**
     * Reports whether msg reads as JSON through Gson's JsonReader. A null msg throws
     * NullPointerException from StringReader instead of returning false. Empty input ends in an
     * EOFException, which this catch turns into false.
     */
    public static boolean isJsonValid(String msg)
    {
        try {
            return isJsonValid(new StringReader(msg));
        } catch (IOException ignored) {
            return false;
        }
    }

    /**
     * Wraps the reader in a JsonReader with Gson's default settings.
     */
    private static boolean isJsonValid(Reader reader) throws IOException {
        return isJsonValid(new JsonReader(reader));
    }

    /**
     * Walks every token: arrays and objects are entered or closed, names are read and scalar
     * values skipped, until END_DOCUMENT. Bad syntax raises MalformedJsonException, which yields
     * false. For {"a":1} the walk is BEGIN_OBJECT, NAME, NUMBER, END_OBJECT, then true.
     */
    private static boolean isJsonValid(JsonReader reader) throws IOException {
        try {
            JsonToken token;
            while ((token = reader.peek()) != JsonToken.END_DOCUMENT && token != null) {

                switch (token) {
                    case BEGIN_ARRAY:
                        reader.beginArray();
                        break;
                    case END_ARRAY:
                        reader.endArray();
                        break;
                    case BEGIN_OBJECT:
                        reader.beginObject();
                        break;
                    case END_OBJECT:
                        reader.endObject();
                        break;
                    case NAME:
                        reader.nextName();
                        break;
                    case STRING:
                    case NUMBER:
                    case BOOLEAN:
                    case NULL:
                        reader.skipValue();
                        break;
                    case END_DOCUMENT:
                        break;
                    default:
                        // Covers token kinds the switch does not list. An AssertionError is an
                        // Error, so neither method's catch stops it and it propagates to the
                        // caller.
                        throw new AssertionError(token);
                }
            }
            return true;
        } catch (MalformedJsonException ignored) {
            return false;
        }
    }

    /**
     * Copies the entries into a list, sorts them by value, ascending when order is true and
     * descending when false, then rebuilds a LinkedHashMap so iteration follows that order; the
     * input map is not modified. List.sort is stable, so equal values keep the input map's
     * iteration order, and a null value throws in compareTo. Example: {a=3, b=1, c=2} gives b, c,
     * a ascending and a, c, b descending.
     */
    public static Map<String, Long> sortByComparator(Map<String, Long> unsortMap, final boolean order)
    {

        List<Map.Entry<String, Long>> list = new LinkedList<>(unsortMap.entrySet());

        // Sorting the list based on values
        list.sort((o1, o2) -> {
            if (order)
            {
                return o1.getValue().compareTo(o2.getValue());
            }
            else
            {
                return o2.getValue().compareTo(o1.getValue());

            }
        });

        Map<String, Long> sortedMap = new LinkedHashMap<>();
        for (Map.Entry<String, Long> entry : list)
        {
            sortedMap.put(entry.getKey(), entry.getValue());
        }

        return sortedMap;
    }
}
