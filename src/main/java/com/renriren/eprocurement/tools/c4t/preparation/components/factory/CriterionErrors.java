/*
 * Lists the validation outcomes for a criterion, each carrying a fixed English message.
 * getErrorMessage always returns that English text. getLocalizedErrorMessage looks up a translated
 * label from the application resources, using a separate key for each constant.
 */
package com.renriren.eprocurement.tools.c4t.preparation.components.factory;

import com.renriren.eprocurement.tools.c4t.preparation.utils.C4TApplicationResources;

public enum CriterionErrors {

  NO_ERROR("OK"),
  MANDATORY_ERROR("Please enter a value"),
  MANDATORY_ATTACH_ERROR("Please attach a mandatory file"),
  MANDATORY_ALL("Please enter a value and attach a mandatory file"),
  TEXT_SIZE_ERROR("Entered text exceeds size"),
  FILE_SIZE_ERROR("Attached file exceeds size"),
  DATE_RANGE_INVALID("Date From can not be after To date"),
  DATE_RANGE_MISSING_FROM("Missing date From in datarange, please enter the value"),
  DATE_RANGE_MISSING_TO("Missing date To in datarange, please enter the value");

  /**
   * The built-in English message, set once per constant by the constructor.
   */
  String errorMessage;

  CriterionErrors(String errorMessage) {
    this.errorMessage = errorMessage;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  /**
   * Each constant maps to its own resource key. The default branch falls back to the English
   * message for any constant without a case, so a new constant needs both a case here and a label
   * in the resources before it is translated.
   */
  public String getLocalizedErrorMessage() {
    switch (this) {
      case NO_ERROR:
        return C4TApplicationResources.getLabel("criterion.errors.no.error");
      case MANDATORY_ERROR:
        return C4TApplicationResources.getLabel("criterion.errors.mandatory.error");
      case MANDATORY_ATTACH_ERROR:
        return C4TApplicationResources.getLabel("criterion.errors.mandatory.attachment.error");
      case MANDATORY_ALL:
        return C4TApplicationResources.getLabel("criterion.errors.mandatory.all");
      case TEXT_SIZE_ERROR:
        return C4TApplicationResources.getLabel("criterion.errors.text.size.error");
      case FILE_SIZE_ERROR:
        return C4TApplicationResources.getLabel("criterion.errors.file.size.error");
      case DATE_RANGE_INVALID:
        return C4TApplicationResources.getLabel("criterion.errors.date.range.invalid");
      case DATE_RANGE_MISSING_FROM:
        return C4TApplicationResources.getLabel("criterion.errors.date.range.missing.from");
      case DATE_RANGE_MISSING_TO:
        return C4TApplicationResources.getLabel("criterion.errors.date.range.missing.to");
      default:
        return errorMessage;
    }
  }
}
