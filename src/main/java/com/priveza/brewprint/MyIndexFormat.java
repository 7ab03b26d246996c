/*
 * A java.text.Format that turns a Number into a label giving its rounded value in tens. Parsing is
 * not supported, and parseObject returns null.
 */
package com.priveza.brewprint;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

public class MyIndexFormat extends Format {  
  
    private static final long serialVersionUID = 3364510817967910806L;  
  
    private int step = 50;  
    private int div = 10;
    public String[] Labels = null;
  
    public MyIndexFormat(int step) {  
        this.step = step;  
        this.div = this.step / 5;  
    }  
  
    @Override  
    public StringBuffer format(Object obj, StringBuffer stringBuffer,  
            FieldPosition fieldPosition) {  
  
        float f = ((Number) obj).floatValue();  
        int seconds = Math.round(f);  
        // Integer division truncates toward zero: 47.6 rounds to 48 and gives "4", while -15.2
        // rounds to -15 and gives "-1".
        int in = seconds / 10;  
  
        StringBuffer ret = null;
        ret =    new StringBuffer(String.valueOf(in));
  
        return ret;  
    }  
  
    @Override  
    public Object parseObject(String str, ParsePosition position) {  
        return null;  
    }  
}
