/*
 * Holds a device's connection and authorization details (address, port, protocol, key, version,
 * auth and WAN bitfields), serialized by Gson under fixed names and built from a builder. compare
 * checks equality field by field but tolerates some auth-flag differences. getUpdateSet merges
 * non-empty incoming values into this object and returns the attributes that changed, and update
 * reduces that result to a boolean. Bind changes (bit 0 of the auth flag) arriving from Discovery
 * are ignored for LOCAL_BIND_CHANG_INTERVAL after the last Online auth update, so the online state
 * takes precedence during that window.
 */
package com.obbetia.core;

import com.google.gson.annotations.SerializedName;
import com.obbetia.utils.Logger;
import com.obbetia.utils.Utils;

import java.util.HashSet;

public class TransmitInfoSky implements TransmitInfoSkyInf
{
	/**
	 * Milliseconds (10 s) after an Online auth update during which Discovery may not change the
	 * bind bit.
	 */
	public final static int LOCAL_BIND_CHANG_INTERVAL = 10 * 1000;

	@SerializedName("mIP")
	private String mIP;

	@SerializedName("mPort")
	private int mPort;

	@SerializedName("mProtocol")
	private int mProtocol;

	@SerializedName("infoType")
	private String infoType = "sky";

	@SerializedName("mKey")
	private String mKey;

	@SerializedName("mVersion")
	private Integer mVersion;

	@SerializedName("mAuthFlag")
	private Integer mAuthFlag;

	@SerializedName("mWan")
	private Integer mWan;

	@SerializedName("mStoreFrom")
	private Integer mStoreFrom = TransmitInfoInf.STORE_FROM_LOCAL;

	/**
	 * Transient, so it is 0 on new or deserialized objects; the first Discovery bind change then
	 * sees a huge interval and is never blocked.
	 */
	private transient long LastAuthOnlineUpdateTime = 0;

	/**
	 * Transient, so getFrom returns null on a deserialized object.
	 */
	private transient DataFrom mDataFrom;

	public TransmitInfoSky(DeviceBaseBuilder builder)
	{
		mIP = builder.mIP;
		mPort = builder.mPort;
		mProtocol = builder.mProtocol;
		mDataFrom = builder.mFrom;
		mStoreFrom = builder.mStoreFrom;
		// Only a DeviceBuilder supplies version, key, auth and WAN; with other builders these stay
		// null.
		if(DeviceBuilder.class.isAssignableFrom(builder.getClass()))
		{
			DeviceBuilder b = (DeviceBuilder) builder;
			mVersion = b.mVersion;
			mKey = b.mKey;
			mAuthFlag = b.mAuth;
			mWan = b.mWan;
		}
	}

	@Override public String getIP()
	{
		return mIP;
	}

	@Override public int getPort()
	{
		return mPort;
	}

	@Override public int getProtocol()
	{
		return mProtocol;
	}

	@Override public Integer getVersion()
	{
		return mVersion;
	}

	@Override public String getKey()
	{
		return mKey;
	}

	@Override public Integer getStoreFrom()
	{
		return mStoreFrom;
	}

	@Override public Integer getAuthFlag()
	{
		return mAuthFlag;
	}

	@Override public boolean compare(Object o)
	{
		if (o == null || !TransmitInfoSky.class.isAssignableFrom(o.getClass()))
		{
			return false;
		}
		TransmitInfoSky other = (TransmitInfoSky) o;
		if (!Utils.equals(this.mIP, other.mIP))
		{
			return false;
		}

		if (this.mProtocol != other.mProtocol)
		{
			return false;
		}

		if (this.mPort != other.mPort)
		{
			return false;
		}

		if (!Utils.equals(this.mKey, other.mKey))
		{
			return false;
		}

		if (!Utils.equals(this.mVersion, other.mVersion))
		{
			return false;
		}

		// An auth-flag difference only fails the comparison when the other object came from
		// Discovery. In that case it fails if this flag is null, or, when the other has the MQTT
		// WAN bit or an updated auth flag, if the bind bits differ.
		if (!Utils.equals(this.mAuthFlag, other.mAuthFlag))
		{
			if (other.getFrom() == DataFrom.Discovery)
			{
				if (this.mAuthFlag == null)
				{
					return false;
				}
				else
				{
					if (other.getWanFlag() != null && (other.getWanFlag() & WanFlag.MQTT) == WanFlag.MQTT
							|| AuthFlag.as(other.getAuthFlag()).isUpdated())
					{
						// Only bit 0 is compared here: this 0x09 against other 0x01 passes,
						// because bit 0 is set in both.
						if (other.mAuthFlag == null && (this.mAuthFlag & 0x01) == 0x01)
						{
							return false;
						}
						else if (other.mAuthFlag != null && (other.mAuthFlag & 0x01) != (this.mAuthFlag & 0x01))
						{
							return false;
						}
					}
				}
			}
		}

		if (!Utils.equals(this.mWan, other.mWan))
		{
			return false;
		}

		if (!Utils.equals(this.mStoreFrom, other.mStoreFrom))
		{
			return false;
		}

		return true;
	}

	/**
	 * Mutates this object through getUpdateSet; returns true when at least one attribute changed.
	 */
	@Override public boolean update(Object o)
	{
		HashSet<SKY_PROT_ATTR> set = getUpdateSet(o);
		if (set != null && set.size() != 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Accepts a DeviceTransmitSky (using its transmit data) or a TransmitInfoSky, and returns null
	 * for anything else. Incoming null strings and Integers, and a zero port or protocol, never
	 * overwrite existing values.
	 */
	@Override public HashSet<SKY_PROT_ATTR> getUpdateSet(Object o)
	{
		if (o == null)
		{
			Logger.e("TransmitInfoSky update info == null return");
			return null;
		}

		TransmitInfoSky sky;
		if (DeviceTransmitSky.class.isAssignableFrom(o.getClass()))
		{
			sky = (TransmitInfoSky) ((DeviceTransmitSky) o).getTransmitData();
		}
		else if (TransmitInfoSky.class.isAssignableFrom(o.getClass()))
		{
			sky = (TransmitInfoSky) o;
		}
		else
		{
			Logger.e("TransmitInfoSky update not support " + o.getClass().getSimpleName() + " return");
			return null;
		}

		HashSet<SKY_PROT_ATTR> set = new HashSet<SKY_PROT_ATTR>();
		if (!Utils.equals(this.mIP, sky.mIP) && sky.mIP != null)
		{
			this.mIP = sky.mIP;
			set.add(SKY_PROT_ATTR.IP);
		}

		if (this.mProtocol != sky.mProtocol && sky.mProtocol != 0)
		{
			this.mProtocol = sky.mProtocol;
			set.add(SKY_PROT_ATTR.PROTOCOL);
		}

		if (this.mPort != sky.mPort && sky.mPort != 0)
		{
			this.mPort = sky.mPort;
			set.add(SKY_PROT_ATTR.PORT);
		}

		DataFrom from = sky.getFrom();
		// The key is only taken from an Online source; other sources are logged and ignored.
		if (sky.mKey != null && !Utils.equals(this.mKey, sky.mKey))
		{
			if (from == DataFrom.Online)
			{
				this.mKey = sky.mKey;
				set.add(SKY_PROT_ATTR.KEY);
			}
			else
			{
				Logger.e("update key from " + from + " not work!!!");
			}
		}

		if (!Utils.equals(this.mVersion, sky.mVersion) && sky.mVersion != null)
		{
			this.mVersion = sky.mVersion;
			set.add(SKY_PROT_ATTR.PROT_VER);
		}

		if (!Utils.equals(this.mWan, sky.mWan) && sky.mWan != null)
		{
			this.mWan = sky.mWan;
			set.add(SKY_PROT_ATTR.WAN);
		}

		// An Online flag replaces the current one outright and records the time. A Discovery flag
		// is only considered when it is non-null and has bit 3 (value 8) clear; it is copied if
		// there is no current flag, and otherwise only the bind bit may change.
		if (!Utils.equals(this.mAuthFlag, sky.mAuthFlag))
		{
			long currentTime = System.currentTimeMillis();
			if (from == DataFrom.Discovery)
			{
				if (sky.mAuthFlag != null && (sky.mAuthFlag & 8) != 8)
				{
					if (this.mAuthFlag == null)
					{
						this.mAuthFlag = sky.mAuthFlag;
						Logger.e("AuthFlag == null set " + this.mAuthFlag + " from discovery");
					}
					else
					{
						if (sky.getWanFlag() == null || (sky.getWanFlag() & WanFlag.MQTT) == WanFlag.MQTT
								|| AuthFlag.as(sky.getAuthFlag()).isUpdated())
						{
							if (sky.mAuthFlag == null && (this.mAuthFlag & 0x01) == 0x01)
							{
								Logger.e("set unbind from discovery, new AuthFlag == null !!!");
								this.mAuthFlag = this.mAuthFlag & (~1);
								set.add(SKY_PROT_ATTR.BIND);
							}
							else if (sky.mAuthFlag != null && (sky.mAuthFlag & 0x01) != (this.mAuthFlag & 0x01))
							{
								// Example: Online update at t=0, Discovery at t=5000 gives an
								// interval of 5000, which is not above 10000, so it is ignored;
								// Discovery at t=12000 is applied.
								long interval = currentTime - LastAuthOnlineUpdateTime;
								if ((sky.mAuthFlag & 0x01) != 0x01)
								{
									if (interval > LOCAL_BIND_CHANG_INTERVAL)
									{
										Logger.e(from + " set unbind from discovery!!!");
										// ~9 clears bits 0 and 3, so 0x0B becomes 0x02.
										this.mAuthFlag = (this.mAuthFlag & (~9));
										set.add(SKY_PROT_ATTR.BIND);
									}
									else
									{
										Logger.i(from +
												" not set unbind from discovery,because interval time not enough "
												+ interval);
									}
								}
								else
								{
									if (interval > LOCAL_BIND_CHANG_INTERVAL)
									{
										Logger.e(from + " set bind from discovery!!!");
										// Sets the bind bit and clears bit 3, so 0x08 becomes
										// 0x01.
										this.mAuthFlag = (this.mAuthFlag | 1);
										this.mAuthFlag = (this.mAuthFlag & (~8));
										set.add(SKY_PROT_ATTR.BIND);
									}
									else
									{
										Logger.i(from +
												" not set bind from discovery,because interval time not enough " +
												interval);
									}
								}
							}
						}
					}
				}
			}
			else if (from == DataFrom.Online)
			{
				this.mAuthFlag = sky.mAuthFlag;
				set.add(SKY_PROT_ATTR.BIND);
				LastAuthOnlineUpdateTime = currentTime;
				Logger.i(from + " set bind from online: " + this.mAuthFlag + " " + sky.mAuthFlag);
			}
		}

		// The store origin only moves toward STORE_FROM_ONLINE; an incoming local value never
		// replaces an online one.
		if (this.mStoreFrom != sky.getStoreFrom() && sky.getStoreFrom() == TransmitInfoSky.STORE_FROM_ONLINE)
		{
			set.add(SKY_PROT_ATTR.STORE_FROM);
			this.mStoreFrom = sky.getStoreFrom();
		}
		return set;
	}

	@Override public DataFrom getFrom()
	{
		return mDataFrom;
	}

	@Override public String toString()
	{
		// Prints only the key's length, never its value.
		return "TransmitInfoSky{" + "mIP='" + mIP + '\'' + ", mPort=" + mPort + ", mProtocol=" + mProtocol
				+ ", infoType='" + infoType + '\'' + ", mKey='" + (mKey == null ? null : mKey.length()) + '\''
				+ ", mVersion='" + mVersion + '\'' + ", mAuthFlag='" + mAuthFlag + '\'' + ", mWan='" + mWan + '\''
				+ '}';
	}

	@Override public Integer getWanFlag()
	{
		return mWan;
	}

	/**
	 * Replaces the auth flag with no source or timing checks and does not touch
	 * LastAuthOnlineUpdateTime, unlike getUpdateSet.
	 */
	@Override public boolean updateAuth(Integer auth)
	{
		if (mAuthFlag == auth)
		{
			return false;
		}
		else
		{
			mAuthFlag = auth;
			return true;
		}
	}
}
