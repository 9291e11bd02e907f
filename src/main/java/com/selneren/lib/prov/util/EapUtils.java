/*
 * Packs EAP certificate and key files into a multipart HTTP body, with one file part per path
 * under a fixed part name.
 */
package com.selneren.lib.prov.util;

import com.selneren.lib.prov.model.EapCertificates;

import java.io.File;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;

public class EapUtils {

	private static final String PART_TLS_KEY = "TLS_KEY";
	private static final String PART_TLS_CLIENT = "TLS_CLIENT";
	private static final String PART_TLS_CA = "TLS_CA";

	private EapUtils() {
	}

	public static MultipartEntity eapCertsToMultipartEntity(EapCertificates eapCerts) {

		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		addPart(entity, PART_TLS_CA, eapCerts.getCaRootCertPath());
		addPart(entity, PART_TLS_CLIENT, eapCerts.getClientCertPath());
		addPart(entity, PART_TLS_KEY, eapCerts.getClientKeyPath());
		return entity;
	}

	private static void addPart(MultipartEntity entity, String partName, String partPath) {

		// A null path adds no part, so the body holds only the files that were set and may be
		// empty.
		if (partPath != null)
			entity.addPart(partName, new FileBody(new File(partPath)));
	}

}
