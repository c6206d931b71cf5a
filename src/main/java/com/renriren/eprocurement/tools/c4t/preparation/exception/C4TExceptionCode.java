/*
 * Error categories that C4TException maps to full and short localized messages.
 */
package com.renriren.eprocurement.tools.c4t.preparation.exception;

public enum C4TExceptionCode {

   C4TEncrypting,
   C4TFileIO,
   C4TPackageSize,
   C4TXMLParsing,
   C4TUnknown,
   C4TNoError


  }
