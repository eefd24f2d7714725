/*
 * Sorts a list of EslObj in place, ascending by number, and for equal numbers by the MAC string in
 * natural order.
 */
package com.galnevia.intelligent.utils;

import com.galnevia.intelligent.obj.EslObj;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortUtil {

    public static void sortNumber(List<EslObj> pojolist){
        Collections.sort(pojolist, new Comparator<EslObj>() {
            @Override
            public boolean equals(Object obj) {
                return false;
            }

            @Override
            public int compare(EslObj pojo1, EslObj pojo2) {
                String mac1= pojo1.getMac();
                String mac2= pojo2.getMac();

                int number1= pojo1.getNumber();
                int number2= pojo2.getNumber();

                // For example, number 3 sorts before number 5. With equal numbers, the MAC "01"
                // sorts before "0A", because '1' precedes 'A'.
                if(number1<number2) return -1;
                if(number1>number2) return 1;
                return mac1.compareTo(mac2);
            }
        });
    }
}
