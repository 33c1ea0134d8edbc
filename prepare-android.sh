#!/usr/bin/env bash
# Fetches the libraries below without their POM graphs, unpacks their classes into target/classes
# and links the resources into target/app.ap_ with aapt 1. Run by pom.xml in `initialize`.
set -euo pipefail
cd "$(dirname "$0")"
# Nothing to do while target/app.ap_ is newer than its inputs.
[ -f target/app.ap_ ] && [ -z "$(find prepare-android.sh src/main/AndroidManifest.xml src/main/res -newer target/app.ap_)" ] && exit 0
# group version artifacts...; after "jar", plain jars
LIBS="
androidx.activity 1.9.3 activity activity-compose
androidx.annotation 1.4.1 annotation-experimental
androidx.appcompat 1.6.1 appcompat-resources
androidx.arch.core 2.2.0 core-runtime
androidx.autofill 1.0.0 autofill
androidx.compose.animation 1.7.6 animation-android animation-core-android
androidx.compose.foundation 1.7.6 foundation-android foundation-layout-android
androidx.compose.material 1.7.6 material-icons-core-android material-icons-extended-android material-ripple-android
androidx.compose.runtime 1.7.6 runtime-android runtime-saveable-android
androidx.compose.ui 1.7.6 ui-android ui-geometry-android ui-graphics-android ui-test-android ui-test-junit4-android
androidx.compose.ui 1.7.6 ui-text-android ui-unit-android ui-util-android
androidx.compose.material3 1.3.1 material3-android
androidx.core 1.13.1 core core-ktx
androidx.customview 1.0.0 customview-poolingcontainer
androidx.emoji2 1.3.0 emoji2
androidx.exifinterface 1.3.7 exifinterface
androidx.graphics 1.0.1 graphics-path
androidx.interpolator 1.0.0 interpolator
androidx.lifecycle 2.8.7 lifecycle-livedata-core lifecycle-process lifecycle-runtime-android
androidx.lifecycle 2.8.7 lifecycle-runtime-compose-android lifecycle-viewmodel-android
androidx.lifecycle 2.8.7 lifecycle-viewmodel-compose-android lifecycle-viewmodel-savedstate
androidx.navigation 2.8.5 navigation-common navigation-compose navigation-runtime
androidx.profileinstaller 1.3.1 profileinstaller
androidx.savedstate 1.2.1 savedstate savedstate-ktx
androidx.startup 1.1.1 startup-runtime
androidx.test 1.7.0 core runner
androidx.test 1.8.0 monitor
androidx.test.espresso 3.7.0 espresso-core espresso-idling-resource
androidx.test.ext 1.1.5 junit
androidx.test.services 1.6.0 storage
androidx.tracing 1.1.0 tracing
androidx.vectordrawable 1.1.0 vectordrawable vectordrawable-animated
androidx.versionedparcelable 1.1.1 versionedparcelable
com.google.accompanist 0.32.0 accompanist-drawablepainter
io.coil-kt 2.7.0 coil coil-base coil-compose coil-compose-base
androidx.annotation 1.8.1 jar annotation-jvm
androidx.arch.core 2.2.0 jar core-common
androidx.collection 1.4.4 jar collection-jvm
androidx.concurrent 1.2.0 jar concurrent-futures
androidx.lifecycle 2.8.7 jar lifecycle-common-jvm
com.google.guava 1.0 jar listenablefuture
com.squareup.okhttp3 4.12.0 jar okhttp
com.squareup.okio 3.9.0 jar okio-jvm
org.hamcrest 1.3 jar hamcrest-library
org.jetbrains.kotlinx 1.8.1 jar kotlinx-coroutines-test-jvm
org.jetbrains.kotlinx 1.6.3 jar kotlinx-serialization-core-jvm
"
T=target/android
mkdir -p $T/aar target/classes target/gen
{
  echo '<project><modelVersion>4.0.0</modelVersion><groupId>local</groupId><artifactId>libs</artifactId><version>1</version><dependencies>'
  while read -r g v as; do
    t=aar
    for a in $as; do
      [ "$a" = jar ] && t=jar && continue
      echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$t</type>"
      echo '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>'
    done
  done <<< "$LIBS"
  echo '</dependencies></project>'
} > $T/pom.xml
mvn -q -B -f $T/pom.xml dependency:copy-dependencies -DoutputDirectory=lib

res=() pkgs=()
for f in $T/lib/*; do
  if [[ $f == *.jar ]]; then unzip -qo "$f" -d target/classes; continue; fi
  d=$T/aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d target/classes; done
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  [ -d "$d/res" ] || continue
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' -e '/android:lStar/d' {} +
  res+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay -J target/gen -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F target/app.ap_
rm target/gen/com/dorvazo/daycore/R.java
javac -nowarn -d target/classes $(find target/gen -name R.java)
