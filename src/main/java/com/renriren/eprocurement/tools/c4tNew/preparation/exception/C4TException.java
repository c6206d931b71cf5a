/*
 * Wraps a failure in a C4TExceptionCode and logs it at info level when it is built. getError and
 * getShortError turn the code into a long or short localized label through
 * C4TApplicationResources. For C4TPackageSize the long label gets the size limit as an argument:
 * the limit from the body held by ApplicationSingleton if it has one, otherwise the packaged
 * default property. Each constructor sets the code before it logs, because getError reads it.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.exception;

import com.renriren.eprocurement.tools.c4tNew.ApplicationSingleton;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class C4TException extends Exception {
	protected final static Logger log = LoggerFactory
			.getLogger(C4TException.class);

	/**
	 * Read by both label methods; setErrorCode can change it later, but the constructor has
	 * already logged the label for the earlier code.
	 */
	C4TExceptionCode errorCode;

	public C4TException() {
		errorCode = C4TExceptionCode.C4TUnknown;
		log.info(getError());
	}

	public C4TException(C4TExceptionCode err, Exception e) {
		super(e);
		this.errorCode = err;
		log.info(getError() + " " + e);
	}

	public C4TException(C4TExceptionCode err) {
		this.errorCode = err;
		log.info(getError());
	}

	/**
	 * The key becomes the Throwable message and is logged as given, while getError still returns
	 * the unknown label rather than looking the key up.
	 */
	public C4TException(String msgKey) {
		super(msgKey);
		errorCode = C4TExceptionCode.C4TUnknown;
		log.info(msgKey);
	}

	public String getError() {

		switch (errorCode) {
		case C4TXMLParsing:
			return C4TApplicationResources.getLabel("c4t.exception.error.xmlparsing");
		case C4TEncrypting:
			return C4TApplicationResources.getLabel("c4t.exception.error.encrypting");
		case C4TFileIO:
			return C4TApplicationResources.getLabel("c4t.exception.error.file.IO");
		case C4TPackageSize: {
			// If the body's limit is, say, "50", it replaces this default; a null or empty limit
			// keeps the property value.
			String size = C4TApplicationResources.PACK_PROPS.getProperty("max.allowed.tender.package.size");
			C4TBody body = ApplicationSingleton.getInstance().getBody();
			if ((body.getTenderPackageMaxSize() != null)
					&& !("".equals(body.getTenderPackageMaxSize()))) {
				size = body.getTenderPackageMaxSize();
			}
			return C4TApplicationResources.getLabel("c4t.exception.error.package.size",
					new String[] {size});
		}
		case C4TNoError:
			return C4TApplicationResources.getLabel("c4t.exception.error.no.error");
		case C4TUnknown:
			return C4TApplicationResources.getLabel("c4t.exception.error.unknown");
		// Every current code has its own case, so this label only applies to a code without one.
		default:
			return C4TApplicationResources.getLabel("c4t.exception.error");
		}

	}

	/**
	 * Same mapping with short labels; the package-size short label takes no size argument, so it
	 * does not read the body.
	 */
	public String getShortError() {

		switch (errorCode) {
		case C4TXMLParsing:
			return C4TApplicationResources.getLabel("c4t.exception.error.short.xmlparsing");
		case C4TEncrypting:
			return C4TApplicationResources.getLabel("c4t.exception.error.short.encrypting");
		case C4TFileIO:
			return C4TApplicationResources.getLabel("c4t.exception.error.short.file.IO");
		case C4TPackageSize:
			return C4TApplicationResources.getLabel("c4t.exception.error.short.package.size");
		case C4TNoError:
			return C4TApplicationResources.getLabel("c4t.exception.error.short.no.error");
		case C4TUnknown:
			return C4TApplicationResources.getLabel("c4t.exception.error.short.unknown");
		default:
			return C4TApplicationResources.getLabel("c4t.exception.error");
		}

	}

	public C4TExceptionCode getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(C4TExceptionCode errorCode) {
		this.errorCode = errorCode;
	}
}
