/*
 * Orders AreaVo items by their area text using the Chinese-locale collator, so names sort by that
 * locale's collation rules rather than by raw char codes.
 */
package com.welnotro.app.utils;

import com.welnotro.app.vo.AreaVo;

import java.text.CollationKey;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Comparator;
import java.util.Locale;

public class CityComparator implements Comparator<AreaVo> {

    private RuleBasedCollator collator = (RuleBasedCollator) Collator.getInstance(Locale.CHINA);

    @Override
    public int compare(AreaVo o1, AreaVo o2) {
        CollationKey key1 = collator.getCollationKey(o1.area);
        CollationKey key2 = collator.getCollationKey(o2.area);
        return key1.compareTo(key2);
    }
}
