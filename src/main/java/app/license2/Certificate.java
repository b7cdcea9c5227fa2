/*
 * Holds the fields shared by every certificate kind: a type tag, name, raw data, validity range,
 * license details, label and signature chains. They are filled either by a deep copy or by
 * decoding a byte array. Subclasses register a Decoder under their type and implement
 * finishDecode, which both the copy constructor and decodeFields call last, once the shared fields
 * are set. decodeFields reads the fields in a fixed order through BinaryCodec, DateCodec and
 * LicenseSerializer, and advances its position by each value's encoded length.
 */
package app.license2;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

public abstract class Certificate implements Serializable {

	/**
	 * Parses a certificate from a slice of content described by base and len; implementations are
	 * passed to register under their certificate type.
	 */
	protected static interface Decoder {
		public Certificate parseRange(byte[] content, int base, int len) throws 
		IOException;
	}

	

	/**
	 * Every constructor rejects a null type, but decodeFields assigns whatever value was stored.
	 */
	private String type;
	private String name;
	/**
	 * Holds one byte array per chain entry, set only through decodeFields, the copy constructor or
	 * setChains.
	 */
	private byte[][] chains;
	private byte[] data;
	private DateRange validity;
	private LicenseDetails[] features;
	private String label;
 	
	
	
	
	/**
	 * Register a Certificate subclass' decoder delegate using its type as a
	 * key.
	 * 
	 * @param certType The type in question
	 * @param decoder The decoder to use
	 */
	protected static final void register(String certType, Decoder decoder) {
		RecordCodec.RecordParsers.register(certType, decoder);
	}
	
	

	/** 
	 * Deep copy constructor.
	 */
	protected Certificate(final Certificate src) throws IOException {
		if (src==null) throw new NullPointerException(
				"Copy source can not be null.");
		// The strings and arrays are duplicated, so later changes to the source's arrays do not
		// reach the copy.
		type = src.type==null?null:new String(src.type);
		name = src.name==null?null:new String(src.name);
		data = src.data==null?null:(byte[])src.data.clone();
		if (src.validity==null) validity = null;
		else {
			// The range is rebuilt with the constructor that matches which of start, end and
			// duration are set; a range with neither start nor duration becomes null even if it
			// has an end.
			final Long duration = src.validity.getDuration();
			final Date end = src.validity.getEndDate();
			final Date start = src.validity.getStartDate();
			if (start==null) {
				if (duration==null) validity = null;
				else validity = new DateRange(duration.longValue());
			} else {
				if (end==null)
					if (duration==null) validity = new DateRange(start);
					else validity = new DateRange(start,duration.longValue());
				else if (duration==null) 
					validity = new DateRange(start,end);
				else validity = new DateRange(start,end,duration.longValue());
			}
		}
		if (src.features!=null) {
			features = new LicenseDetails[src.features.length];
			for (int i=0; i<src.features.length; i++) {
				// Each entry is rebuilt from its getters rather than shared, and null entries stay
				// null.
				final LicenseDetails f = src.features[i];
				if (f==null) features[i] = null;
				else features[i] = new LicenseDetails(f.getProduct(),
						f.getOwner(),f.getSignature(),
						f.getProperties());
			}
		} else features = null;
		label = src.label==null?null:new String(src.label);
		if (src.chains!=null) {
			chains = new byte[src.chains.length][];
			for (int i=0; i<src.chains.length; i++) 
				if (src.chains[i]==null) chains[i] = null;
				else chains[i] = (byte[])src.chains[i].clone();
		} else chains = null;
		// Runs after every shared field is copied, so the subclass can derive its own state from
		// those fields.
		finishDecode();
	}

	/** 
	 * Completes the subclass' own decoding; called once the common fields
	 * have been copied or decoded.
	 */
	protected abstract void finishDecode() throws IOException;
	

	/**
	 * This and the constructors below only reject a null type and store the given references as
	 * they are, without copying arrays.
	 */
	protected Certificate(final String certType) {
		if (certType==null) throw new NullPointerException(
				"Null type is not allowed.");
		type = certType;
	}
	
	protected Certificate(final String certType, final LicenseDetails[] product,
			final String defaultEndPoint) {
		if (certType==null) throw new NullPointerException(
				"Null type is not allowed.");
		type = certType;
		features = product;
		label = defaultEndPoint;
	}


	protected Certificate(final String certType, final String certName) {
		if (certType==null) throw new NullPointerException(
				"Null type is not allowed.");
		type = certType;
		name = certName;
	}

	protected Certificate(final String certType, final String certName, 
			final byte[] certData) {
		if (certType==null) throw new NullPointerException(
				"Null type is not allowed.");
		type = certType;
		name = certName;
		data = certData;
	}

	protected Certificate(final String certType, final String certName, 
			final byte[] certData, final DateRange valid) {
		if (certType==null) throw new NullPointerException(
				"Null type is not allowed.");
		type = certType;
		name = certName;
		data = certData;
		validity = valid;
	}

	protected Certificate(final String certType, final String certName, 
			final LicenseDetails[] product, final String defaultEndPoint) {
		if (certType==null) throw new NullPointerException(
				"Null type is not allowed.");
		type = certType;
		name = certName;
		features = product;
		label = defaultEndPoint;
	}

	protected Certificate(final String certType, final String certName, 
			final byte[] certData, final LicenseDetails[] product,
			final String defaultEndPoint) {
		if (certType==null) throw new NullPointerException(
				"Null type is not allowed.");
		type = certType;
		name = certName;
		data = certData;
		features = product;
		label = defaultEndPoint;
	}

	protected Certificate(final String certType, final String certName, 
			final byte[] certData, final DateRange valid, 
			final LicenseDetails[] product, final String defaultEndPoint) {
		if (certType==null) throw new NullPointerException(
				"Null type is not allowed.");
		type = certType;
		name = certName;
		data = certData;
		validity = valid;
		features = product;
		label = defaultEndPoint;
	}
	
	/**
	 * Package-private, so only code in this package can attach signature chains; the array is
	 * stored, not copied.
	 */
	final void setChains(final byte[][] sigChain) {
		chains = sigChain;
	}

	public final String getType() {
		return type;
	}

	public final String getName() {
		return name;
	}

	public final byte[][] getChains() {
		return chains;
	}

	public final byte[] getData() {
		return data;
	}

	public final DateRange getValidity() {
		return validity;
	}

	/**
	 * Returns a new array on each call, but the LicenseDetails elements are the same objects.
	 */
	public final LicenseDetails[] getFeatures() {
		if (features==null) return null;
		return (LicenseDetails[])features.clone();
	}

	public final String getLabel() {
		return label;
	}

	protected final void decodeFields(final byte[] src) 
	throws IOException {
		if (src==null) throw new IOException("No Data.");
		// Values are collected in locals and assigned only after every read succeeds, so an
		// IOException leaves the certificate's earlier fields unchanged.
		String myType=null, myName=null, myLabel=null;
		byte[] myData=null;
		byte[][] myChains = null;
		DateRange myValidity = null;
		LicenseDetails[] myFeatures = null;


		// The layout order is type, name, data, validity, features, label, chains, and each read
		// starts where the previous value's encoded length ends.
		int pos = 0;
		myType = BinaryCodec.readString(src,pos);
		pos += BinaryCodec.sizeOfString(myType);
		myName = BinaryCodec.readString(src,pos);
		pos += BinaryCodec.sizeOfString(myName);
		myData = BinaryCodec.readBytes(src,pos);
		pos += BinaryCodec.sizeOfBytes(myData);
		myValidity = DateCodec.decodeAt(src,pos);
		pos += DateCodec.encodedLength(myValidity);
		myFeatures = LicenseSerializer.decodeArrayAt(src,pos);
		pos += LicenseSerializer.lengthOf(myFeatures);
		myLabel = BinaryCodec.readString(src,pos);
		pos += BinaryCodec.sizeOfString(myLabel);
		myChains = BinaryCodec.readByteArrays(src,pos);
		pos += BinaryCodec.sizeOfByteArrays(myChains);
		
		

		type = myType;
		name = myName;
		data = myData;
		chains = myChains;
		validity = myValidity;
		features = myFeatures;
		label = myLabel;
		finishDecode();
	}	
}
