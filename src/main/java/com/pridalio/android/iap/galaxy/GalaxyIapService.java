package com.pridalio.android.iap.galaxy;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.iap.IapConfiguration;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.util.Validate;

/**
 * Samsung Galaxy Store 기반 인앱 결제 서비스 객체에 대한 인터페이스 정보를 제공한다.
 */
public abstract class GalaxyIapService implements IapService {
    /**
     * Builder for {@link GalaxyIapService}.
     */
    public static class Builder {
        private final Context context;
        private String appKey;
        private PurchasesUpdatedListener purchasesUpdatedListener;
        private ServiceZone serviceZone;

        /**
         * {@link GalaxyIapService.Builder} 객체를 생성한다.
         *
         * @param context 생성되는 객체가 소속될 {@link Context}
         */
        public Builder(Context context) {
            this.context = context;
            // Defaults to REAL so build() succeeds without setServiceZone(); only an explicit null
            // reaches the build-time check.
            this.serviceZone = ServiceZone.REAL;
        }

        /**
         * Samsung Galaxy Store 인앱 결제 서비스 연동을 위한 고유 키를 설정한다.
         *
         * @param appKey Samsung Galaxy Store 인앱 결제 서비스 연동을 위한 고유 키
         * @return {@link GalaxyIapService.Builder} 객체
         */
        public Builder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * 구매가 업데이트 되었을 때 이벤트를 처리할 콜백 리스너를 설정한다.
         *
         * @param purchasesUpdatedListener 구매가 업데이트 되었을 때 이벤트를 처리할 콜백 리스너
         * @return {@link GalaxyIapService.Builder} 객체
         */
        public Builder setPurchasesUpdatedListener(@NonNull PurchasesUpdatedListener purchasesUpdatedListener) {
            this.purchasesUpdatedListener = purchasesUpdatedListener;
            return this;
        }

        /**
         * 서비스 ZONE을 설정한다.
         *
         * @param serviceZone 서비스 ZONE
         * @return {@link GalaxyIapService.Builder} 객체
         */
        public Builder setServiceZone(@NonNull ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        /**
         * 입력된 데이터를 이용하여 새로운 {@link GalaxyIapService} 객체를 생성한다.
         *
         * @return {@link GalaxyIapService} 객체
         */
        public GalaxyIapService build() {
            // All checks run here rather than in the setters, because @NonNull is only an
            // annotation and a null can still reach a setter. The app key must also be non-empty.
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNull(purchasesUpdatedListener, "Purchases updated listener cannot be null.");
            Validate.notNull(serviceZone, "Service zone cannot be null.");

            // The context is passed on without any check.
            return new GalaxyStoreIapServiceImpl(context, appKey, purchasesUpdatedListener, serviceZone);
        }
    }

    /**
     * {@link IapConfiguration} 기반으로 새로운 GalaxyIapService을 생성한다.
     *
     * @param configuration GalaxyIapService 생성에 필요한 정보를 지정한 IapConfiguration 객체
     * @return Samsung Galaxy Store GalaxyIapService 객체
     */
    public static GalaxyIapService newService(@NonNull IapConfiguration configuration) {
        // Every configuration value goes through the same build() checks, so a missing app key,
        // listener or zone fails here, not later.
        return new Builder(configuration.getContext())
                .setAppKey(configuration.getAppKey())
                .setPurchasesUpdatedListener(configuration.getPurchasesUpdatedListener())
                .setServiceZone(configuration.getServiceZone())
                .build();
    }
}
