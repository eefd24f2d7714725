/*
 * Keeps one process-wide list of EslObj entries, reached through getInstance, and answers
 * questions about it by linear scans: lookup by MAC string, counts of checked and bound entries,
 * and whether the checked entries include bound or unbound ones. Bound here means isScanPwd is
 * true and checked means Ischecked is true. The sort methods reorder the shared list in place, so
 * every holder of getList sees the new order. add appends without any duplicate test, so a caller
 * that needs unique MACs has to call hasEslObj before add.
 */
package com.galnevia.intelligent.obj;

import com.galnevia.intelligent.view.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EslList {

    /**
     * Created on the first getInstance call and then kept in this static field, so every caller
     * shares the same list.
     */
    private static EslList eslList;
    private List<EslObj> list;
    private Config config;

    public static EslList getInstance() {
        if ( null == eslList ) {
            eslList = new EslList();
        }
        return eslList;
    }

    private EslList() {
        if ( null == list ) {
            list = new ArrayList<>();
        } else {
            list.clear();
        }
        config = Config.getInstance();
    }

    //是否含有该Esl
    public boolean hasEslObj(EslObj eslObj) {
        // Matching is by MAC string alone, so a different object with the same MAC counts as
        // already present.
        String mac = eslObj.getMac();
        for (EslObj temp : list) {
            if (temp.getMac().equals(mac))
                return true;
        }
        return false;
    }

    /**
     * Returns the first entry whose MAC equals strMac, or null when none does.
     */
    public EslObj findbyMac(String strMac) {
        for (EslObj temp : list) {
            if (temp.getMac().equals(strMac))
                return temp;
        }
        return null;
    }

    public void add(EslObj temp) {
        list.add(temp);
    }

    /**
     * Returns the live backing list, not a copy, so adding or removing through it changes the
     * singleton itself.
     */
    public List<EslObj> getList() {
        return list;
    }

    public int size() {
        return list.size();
    }

    public void clear() {
        list.clear();
    }

    /**
     * An empty list counts as all selected, because the loop never runs and the method falls
     * through to true.
     */
    public boolean isSelectAll() {
        for (EslObj temp : list) {
            if (!temp.Ischecked())
                return false;
        }
        return true;
    }

    /**
     * True as soon as one entry is both checked and bound; unchecked entries never count, whatever
     * their bind state.
     */
    public boolean hasBind() {
        for (EslObj temp : list) {
            if (temp.Ischecked() && temp.isScanPwd()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasUnBind() {
        for (EslObj temp : list) {
            if (temp.Ischecked() && !temp.isScanPwd()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a count, not a yes or no; for example five entries with two checked give 2, and an
     * empty list gives 0.
     */
    public int hasChecked() {
        int count = 0;
        for (EslObj temp : list) {
            if (temp.Ischecked())
                count++;
        }
        return count;
    }

    public int bindNum() {
        int count = 0;
        for (EslObj temp : list) {
            if (temp.isScanPwd())
                count++;
        }
        return count;
    }

    /**
     * bindNum plus unBindNum always equals size(), since each entry is counted by exactly one of
     * them.
     */
    public int unBindNum() {
        int count = 0;
        for (EslObj temp : list) {
            if (!temp.isScanPwd())
                count++;
        }
        return count;
    }

    /**
     * Ascending by serial number; Collections.sort is stable, so entries with equal numbers keep
     * their existing order.
     */
    public void sortBySerial() {
        if (list.size() < 2) {
            return;
        }
        Collections.sort(this.list, new Comparator<EslObj>() {
            @Override
            public int compare(EslObj eslObj, EslObj eslObj1) {
                if (eslObj.getNumber() < eslObj1.getNumber())
                    return -1;
                if (eslObj.getNumber() > eslObj1.getNumber())
                    return 1;
                return 0;
            }
        });
    }

    /**
     * Descending by signal strength, except that any two entries both at or below min compare as
     * equal; with min -90, an entry at -60 moves ahead of one at -70 and of any weak entry, while
     * -95 and -99 keep their earlier relative order.
     */
    public void sortByRssi(final int min) {
        if (list.size() < 2) {
            return;
        }
        Collections.sort(this.list, new Comparator<EslObj>() {
            @Override
            public int compare(EslObj eslObj, EslObj eslObj1) {
                if (eslObj.getRssi() <= min && eslObj1.getRssi() <= min)
                    return 0;
                if (eslObj.getRssi() > eslObj1.getRssi())
                    return -1;
                if (eslObj.getRssi() < eslObj1.getRssi())
                    return 1;
                return 0;
            }
        });
    }

    /**
     * Descending by rssi with no cutoff, so the strongest signal comes first and equal values keep
     * their order.
     */
    public void sortByRssi() {
        Collections.sort(this.list, new Comparator<EslObj>() {
            @Override
            public int compare(EslObj eslObj, EslObj eslObj1) {
                if (eslObj.getRssi() < eslObj1.getRssi())
                    return 1;
                if (eslObj.getRssi() > eslObj1.getRssi())
                    return -1;
                return 0;
            }
        });
    }

    /**
     * Ascending order of the MAC strings by String.compareTo, with the result reduced to -1, 0 or
     * 1.
     */
    public void sortByMac() {
        Collections.sort(this.list, new Comparator<EslObj>() {
            @Override
            public int compare(EslObj eslObj, EslObj eslObj1) {
                int comp = eslObj.getMac().compareTo(eslObj1.getMac());
                if (comp > 0)
                    return 1;
                if (comp < 0)
                    return -1;
                return 0;
            }
        });
    }

    /**
     * Bound entries first and unbound after, each group keeping its previous relative order.
     */
    public void sortByBind() {
        Collections.sort(this.list, new Comparator<EslObj>() {
            @Override
            public int compare(EslObj eslObj, EslObj eslObj1) {
                if (!eslObj.isScanPwd() && eslObj1.isScanPwd())
                    return 1;
                if (eslObj.isScanPwd() && !eslObj1.isScanPwd())
                    return -1;
                return 0;
            }
        });
    }

    /**
     * The reverse grouping of sortByBind: unbound entries first and bound entries after.
     */
    public void sortByUnBind() {
        Collections.sort(this.list, new Comparator<EslObj>() {
            @Override
            public int compare(EslObj eslObj, EslObj eslObj1) {
                if (eslObj.isScanPwd() && !eslObj1.isScanPwd())
                    return 1;
                if (!eslObj.isScanPwd() && eslObj1.isScanPwd())
                    return -1;
                return 0;
            }
        });
    }

}
