/*
 * Failure categories that choose which labels C4TException shows.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.exception;

public enum C4TExceptionCode {
	C4TEncrypting,
	C4TFileIO,
	C4TPackageSize,
	C4TXMLParsing,
	C4TUnknown,
	C4TNoError,
}
