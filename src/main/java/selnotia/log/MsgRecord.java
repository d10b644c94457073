package selnotia.log;

import java.util.HashMap;

/**
 * 一条记录的字段，字段名到值。
 */
public class MsgRecord extends HashMap<String, String> {
}
