/*
 * Describes one kind of result value, such as response times, counts, rates or transfer volumes.
 * Each kind carries a type code, a name and a column class, and its four display strings are
 * looked up through I18N from keys built on the name. Shared static instances are grouped into
 * arrays for the table, the summary and combo lists. setDoViewTransferAsBits renames the transfer
 * instances in place and reloads their strings. Because every array and constant points at the
 * same objects, the change is seen by every holder. getViewInfo finds instances by using the type
 * code as an array index.
 */
package com.brinoro.result;

import java.io.Serializable;

import se.pureit.util.i18n.I18N;

/**
 * Base class for a view type that contains the basic information needed for a
 * view. Such as its name and the corresponding label used for the view. It also
 * implements some static instances for the basic base view types that will be
 * shown as reports.
 */
public class ViewInfo implements Serializable {
  /**
   * Codes 0 to 16 are also positions in viewInfos, which getViewInfo indexes directly, so that
   * array's order must stay equal to these values.
   */
  public static final int SLOT_TIME_TYPE = 0;
  public static final int MIN_TIME_TYPE = 1;
  public static final int AVERAGE_TIME_TYPE = 2;
  public static final int MAX_TIME_TYPE = 3;
  public static final int TOTAL_COUNT_TYPE = 4;
  public static final int OK_COUNT_TYPE = 5;
  public static final int TIMEOUT_COUNT_TYPE = 6;
  public static final int FAILED_COUNT_TYPE = 7;
  public static final int TASK_SEC_TYPE = 8;
  public static final int KBYTES_TYPE = 9;
  public static final int KBYTES_SEC_TYPE = 10;
  public static final int KBYTES_READ_TYPE = 11;
  public static final int KBYTES_READ_SEC_TYPE = 12;
  public static final int KBYTES_WRITTEN_TYPE = 13;
  public static final int KBYTES_WRITTEN_SEC_TYPE = 14;
  public static final int TRANSACTIONS_COUNT_TYPE = 15;
  public static final int TRANSACTIONS_SEC_TYPE = 16;
  /**
   * Codes from here on have no slot in viewInfos and are handled as their own cases in
   * getViewInfo.
   */
  public static final int SLOT_DATE_TYPE = 100;
  public static final int NONE_TYPE = 999;
  public static final int ALL_TASKS_TYPE = 1000;

  private int type;
  /**
   * Base of the I18N keys loaded by init; setDoViewTransferAsBits rewrites it for transfer types.
   */
  private String name;
  /**
   * Drives toString and equals, so changing it changes how this instance compares.
   */
  private String label;
  private String headerLabel;
  private String fileName;
  private String axisLabel;
  /**
   * Long for counts and the slot time, Float for times, rates and volumes, String for date, none
   * and all tasks.
   */
  private Class columnClass;

  /**
   * Init with given type and name. Add some labels to gui table and chart.
   * @param type Type.
   * @param name Name.
   * @param cls  Class.
   */
  public ViewInfo(int type, String name, Class cls) {
    this.type = type;
    this.name = name;
    columnClass = cls;
    // init must run after name is assigned, since every lookup key is derived from it.
    init();
  }

  private void init() {
    // With name "kbytes" the four keys are "kbytes", "kbytes.file", "kbytes.header" and
    // "kbytes.axis.label". A rerun overwrites any label set through setLabel.
    label = I18N.getString(ViewInfo.class, name);
    fileName = I18N.getString(ViewInfo.class, name + ".file");
    headerLabel = I18N.getString(ViewInfo.class, name + ".header");
    axisLabel = I18N.getString(ViewInfo.class, name + ".axis.label");
  }

  /**
   * Return a flag indicating if given type is a transfer type or not.
   * @param type Type.
   */
  public static boolean isTransferType(int type) {
    // True only for codes 9 to 14; the transaction codes 15 and 16 count as non-transfer.
    switch (type) {
    case KBYTES_TYPE:
    case KBYTES_SEC_TYPE:
    case KBYTES_READ_TYPE:
    case KBYTES_READ_SEC_TYPE:
    case KBYTES_WRITTEN_TYPE:
    case KBYTES_WRITTEN_SEC_TYPE:
      return true;
    default:
      return false;
    }
  }

  public final int getType() {
    return type;
  }

  public final String getName() {
    return name;
  }

  /**
   * Get view label.
   * @return Label.
   */
  public final String getLabel() {
    return label;
  }

  /**
   * Get file name label.
   * @return File name.
   */
  public String getFileName() {
    return fileName;
  }

  /**
   * Get table header label.
   * @return Header label.
   */
  public final String getHeaderLabel() {
    return headerLabel;
  }

  /**
   * Get axis label.
   * @return Axis label.
   */
  public final String getAxisLabel() {
    return axisLabel;
  }

  /**
   * Get column class for view.
   * @return Class.
   */
  public final Class getViewClass() {
    return columnClass;
  }

  /**
   * Set view label.
   * @param label Label.
   */
  public void setLabel(String label) {
    // Also changes toString and equals. A later init, run when the transfer unit is switched,
    // replaces this value for transfer types.
    this.label = label;
  }

  /**
   * Get view label.
   * @return Label.
   */
  @Override
  public final String toString() {
    return label;
  }

  /**
   * Check if given object is equal to this or label for this.
   */
  @Override
  public boolean equals(Object obj) {
    // Matching is by label alone, so two instances with different types but equal labels compare
    // equal.
    if (obj instanceof ViewInfo) {
      ViewInfo vi = (ViewInfo) obj;
      if (vi.label.equals(label)) {
        return true;
      }
    } else if (obj instanceof String) {
      if (((String) obj).equals(label)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Set flag for transfer as bits or byte.
   * @param doViewTransferAsBits Flag.
   */
  public static void setDoViewTransferAsBits(boolean doViewTransferAsBits) {
    // The three arrays share the same instances, for example KBYTES appears in all of them, so
    // some objects are renamed and reloaded more than once with the same outcome.
    // comboViewInfosWithNone and the public constants hold those same objects and so follow the
    // change as well.
    setDoViewTransferAsBits(viewInfos, doViewTransferAsBits);
    setDoViewTransferAsBits(allSummaryViewInfos, doViewTransferAsBits);
    setDoViewTransferAsBits(comboViewInfos, doViewTransferAsBits);
  }

  private static void setDoViewTransferAsBits(
      final ViewInfo[] vInfos,
      boolean doViewTransferAsBits) {
   // Only the six transfer types are touched; every other entry falls to the default case
   // unchanged.
   for (int i = 0; i < vInfos.length; i++) {
      ViewInfo vi = vInfos[i];
      switch (vi.getType()) {
      // With the flag true, KBYTES gets name "kbits" and its strings are reloaded from "kbits",
      // "kbits.file" and so on; with false it returns to "kbytes".
      case KBYTES_TYPE:
        if (doViewTransferAsBits) {
          vi.name = "kbits";
        } else {
          vi.name = "kbytes";
        }
        // Without this call the labels, headers and axis text would stay in the previous unit even
        // though the name changed.
        vi.init();
        break;
      case KBYTES_SEC_TYPE:
        if (doViewTransferAsBits) {
          vi.name = "kbitsSec";
        } else {
          vi.name = "kbytesSec";
        }
        vi.init();
        break;
      case KBYTES_READ_TYPE:
        if (doViewTransferAsBits) {
          vi.name = "kbitsRead";
        } else {
          vi.name = "kbytesRead";
        }
        vi.init();
        break;
      case KBYTES_READ_SEC_TYPE:
        if (doViewTransferAsBits) {
          vi.name = "kbitsReadSec";
        } else {
          vi.name = "kbytesReadSec";
        }
        vi.init();
        break;
      case KBYTES_WRITTEN_TYPE:
        if (doViewTransferAsBits) {
          vi.name = "kbitsWritten";
        } else {
          vi.name = "kbytesWritten";
        }
        vi.init();
        break;
      case KBYTES_WRITTEN_SEC_TYPE:
        if (doViewTransferAsBits) {
          vi.name = "kbitsWrittenSec";
        } else {
          vi.name = "kbytesWrittenSec";
        }
        vi.init();
        break;
      default:
        break;
      }
    }
  }

  /**
   * The default view infos.
   */
  public static final ViewInfo SLOT_TIME =
      new ViewInfo(SLOT_TIME_TYPE, "timeSlot", Long.class);
  /**
   * These constructors run during class initialization, so every I18N lookup happens when ViewInfo
   * is first loaded.
   */
  public static final ViewInfo MIN_TIME =
      new ViewInfo(MIN_TIME_TYPE, "min", Float.class);
  public static final ViewInfo AVERAGE_TIME =
      new ViewInfo(AVERAGE_TIME_TYPE, "average", Float.class);
  public static final ViewInfo MAX_TIME =
      new ViewInfo(MAX_TIME_TYPE, "max", Float.class);
  public static final ViewInfo TOTAL_COUNT =
      new ViewInfo(TOTAL_COUNT_TYPE, "total", Long.class);
  public static final ViewInfo OK_COUNT =
      new ViewInfo(OK_COUNT_TYPE, "ok", Long.class);
  public static final ViewInfo TIMEOUT_COUNT =
      new ViewInfo(TIMEOUT_COUNT_TYPE, "timeOut", Long.class);
  public static final ViewInfo FAILED_COUNT =
      new ViewInfo(FAILED_COUNT_TYPE, "failed", Long.class);
  public static final ViewInfo TASK_SEC =
      new ViewInfo(TASK_SEC_TYPE, "hits", Float.class);
  public static final ViewInfo KBYTES =
      new ViewInfo(KBYTES_TYPE, "kbytes", Float.class);
  public static final ViewInfo KBYTES_SEC =
      new ViewInfo(KBYTES_SEC_TYPE, "kbytesSec", Float.class);
  public static final ViewInfo KBYTES_READ =
      new ViewInfo(KBYTES_READ_TYPE, "kbytesRead", Float.class);
  public static final ViewInfo KBYTES_READ_SEC =
      new ViewInfo(KBYTES_READ_SEC_TYPE, "kbytesReadSec", Float.class);
  public static final ViewInfo KBYTES_WRITTEN =
      new ViewInfo(KBYTES_WRITTEN_TYPE, "kbytesWritten", Float.class);
  public static final ViewInfo KBYTES_WRITTEN_SEC =
      new ViewInfo(KBYTES_WRITTEN_SEC_TYPE, "kbytesWrittenSec", Float.class);
  public static final ViewInfo TRANSACTIONS_COUNT =
      new ViewInfo(TRANSACTIONS_COUNT_TYPE, "transactions", Float.class);
  public static final ViewInfo TRANSACTIONS_SEC =
      new ViewInfo(TRANSACTIONS_SEC_TYPE, "transactionsSec", Float.class);
  public static final ViewInfo SLOT_DATE =
      new ViewInfo(SLOT_DATE_TYPE, "date", String.class);
  /**
   * Neither NONE nor ALL_TASKS is in viewInfos. getViewInfo returns ALL_TASKS by its code, but
   * gives null for NONE's code.
   */
  public static final ViewInfo NONE = new ViewInfo(NONE_TYPE, "none", String.class);
  public static final ViewInfo ALL_TASKS = new ViewInfo(ALL_TASKS_TYPE, "allTasks", String.class);

  /**
   * The default array with view infos.
   */
  private static ViewInfo[] viewInfos = new ViewInfo[] {SLOT_TIME, MIN_TIME,
                                                  AVERAGE_TIME, MAX_TIME,
                                                  TOTAL_COUNT, OK_COUNT,
                                                  TIMEOUT_COUNT, FAILED_COUNT,
                                                  TASK_SEC, KBYTES, KBYTES_SEC,
                                                  KBYTES_READ, KBYTES_READ_SEC,
                                                  KBYTES_WRITTEN,
                                                  KBYTES_WRITTEN_SEC,
                                                  TRANSACTIONS_COUNT, TRANSACTIONS_SEC
  };

  /**
   * These arrays must stay below the instances they list. Static initializers run in textual
   * order, so an earlier declaration would capture nulls. This one is viewInfos without SLOT_TIME.
   */
  private static ViewInfo[] allSummaryViewInfos = new ViewInfo[] {MIN_TIME,
      AVERAGE_TIME, MAX_TIME, TOTAL_COUNT, OK_COUNT, TIMEOUT_COUNT,
      FAILED_COUNT, TASK_SEC,  KBYTES, KBYTES_SEC,
      KBYTES_READ, KBYTES_READ_SEC, KBYTES_WRITTEN, KBYTES_WRITTEN_SEC, TRANSACTIONS_COUNT, TRANSACTIONS_SEC};

  /**
   * Order differs from viewInfos: TASK_SEC comes first, and FAILED_COUNT precedes TIMEOUT_COUNT.
   */
  private static ViewInfo[] comboViewInfos = new ViewInfo[] {TASK_SEC, MIN_TIME,
                                                  AVERAGE_TIME, MAX_TIME,
                                                  TOTAL_COUNT, OK_COUNT,
                                                  FAILED_COUNT, TIMEOUT_COUNT,
                                                  KBYTES, KBYTES_SEC,
                                                  KBYTES_READ, KBYTES_READ_SEC,
                                                  KBYTES_WRITTEN,
                                                  KBYTES_WRITTEN_SEC,
                                                  TRANSACTIONS_COUNT, TRANSACTIONS_SEC};

  /**
   * Same entries and order as comboViewInfos with NONE prepended.
   */
  private static ViewInfo[] comboViewInfosWithNone = new ViewInfo[] {NONE, TASK_SEC, MIN_TIME,
      AVERAGE_TIME, MAX_TIME,
      TOTAL_COUNT, OK_COUNT,
      FAILED_COUNT, TIMEOUT_COUNT,
      KBYTES, KBYTES_SEC,
      KBYTES_READ, KBYTES_READ_SEC,
      KBYTES_WRITTEN,
      KBYTES_WRITTEN_SEC,
      TRANSACTIONS_COUNT, TRANSACTIONS_SEC};

  /**
   * Returns the stored array itself, so writing into it changes the list every caller sees.
   */
  public static ViewInfo[] getComboViewInfos() {
    return comboViewInfos;
  }

  public static ViewInfo[] getComboViewInfosWithNone() {
    return comboViewInfosWithNone;
  }
  public static ViewInfo[] getSummaryViewInfos() {
    return allSummaryViewInfos;
  }

  /**
   * Get ViewInfo by type.
   * @param type Type.
   * @return Info.
   */
  public static ViewInfo getViewInfo(int type) {
    // Codes 0 to 16 index viewInfos, 100 gives SLOT_DATE and 1000 gives ALL_TASKS. Any other code,
    // including 999 for NONE, gives null.
    switch (type) {
    case SLOT_TIME_TYPE:
    case MIN_TIME_TYPE:
    case AVERAGE_TIME_TYPE:
    case MAX_TIME_TYPE:
    case TOTAL_COUNT_TYPE:
    case OK_COUNT_TYPE:
    case TIMEOUT_COUNT_TYPE:
    case FAILED_COUNT_TYPE:
    case TASK_SEC_TYPE:
    case KBYTES_TYPE:
    case KBYTES_SEC_TYPE:
    case KBYTES_READ_TYPE:
    case KBYTES_READ_SEC_TYPE:
    case KBYTES_WRITTEN_TYPE:
    case KBYTES_WRITTEN_SEC_TYPE:
    case TRANSACTIONS_COUNT_TYPE:
    case TRANSACTIONS_SEC_TYPE:
      // Correct only while viewInfos[i] has type i; for example, type 9 yields KBYTES, or the
      // renamed kbits instance after a unit switch.
      return viewInfos[type];
    case SLOT_DATE_TYPE:
      return SLOT_DATE;
    case ALL_TASKS_TYPE:
      return ALL_TASKS;
    default:
      return null;
    }
  }
}
