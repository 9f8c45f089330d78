package com.wellanex.utils;

/**
 * Holds three fixed string constants and no logic. Two are colon-separated hex byte lists and the
 * third is Base64-style text with a trailing tag. Callers read these as compile-time constants, so
 * any change to them needs a rebuild of every class that uses them.
 */
public class FinalData {
    /**
     * Text of two-digit lowercase hex bytes joined by ':' with no brackets or spaces; a consumer
     * must split on ':' and parse each pair in base 16, and its leading "00" pair is part of the
     * value, so it must be kept.
     */
    public static final String mode = "00:c9:d5:a3:1d:fc:e8:13:6c:15:4c:9e:88:ca:5f:0b:a8:9d:62:88:9d:45:62:c7:f1:fe:e7:0e:ba:b9:aa:02:83:90:52:bf:11:4b:c7:f1:7b:bd:3f:34:5e:53:4d:9c:b8:90:bb:e9:b2:e2:f2:8c:38:12:d7:68:46:d4:37:ed:97:71:9b:d8:18:f2:af:fd:70:e0:f8:3e:cd:48:65:ff:77:d2:84:fb:5a:f5:69:cf:89:93:aa:8d:be:b1:0a:98:17:7c:a1:a7:4a:20:08:42:b7:13:da:3b:98:1c:fb:80:aa:12:26:58:4e:0c:51:ca:e3:d1:46:2d:5d:ed:77:3b:c3:7e:7b:25:ce:53:be:af:51:6c:66:91:7c:26:52:68:30:e1:67:e2:a3:a7:45:55:cd:ee:81:fd:7e:c8:02:5a:59:2d:db:dc:14:07:dd:4e:1d:aa:77:75:97:93:0d:2a:1c:3c:e8:2a:4b:51:ba:95:cd:e0:83:14:10:a9:3f:36:26:23:c3:b8:66:98:92:a8:45:c1:b9:9d:6a:12:1f:97:1e:94:26:2a:0e:0d:0f:e9:2f:34:17:dc:b8:91:4e:9e:55:97:18:b8:3e:4b:53:f9:d7:37:fe:bc:8b:08:e5:1d:81:37:87:bf:86:ac:bb:25:2c:3c:ac:f3:49:98:17:73:1b";
    /**
     * Same colon-separated hex byte layout as mode; the two values are separate constants and
     * editing one does not change the other.
     */
    public static final String exponet = "2b:5d:1f:99:23:4b:b7:54:8a:f4:f5:c0:bc:fe:13:b2:ab:f1:ce:19:40:1d:9b:88:c6:33:dd:69:c7:d7:1b:88:29:bb:65:7a:b1:55:e9:6f:a4:f6:cd:e9:10:2b:c6:26:af:4d:f8:45:6b:56:22:43:2f:e5:20:ed:ca:cd:a3:59:dc:da:57:60:f0:cf:57:fb:e7:11:de:e8:5b:0c:33:09:8a:ec:f0:56:18:11:1e:3a:58:44:16:05:28:e3:76:4e:e1:83:97:be:28:c8:ad:90:c9:0e:a3:ac:28:59:ee:c8:5b:72:ea:99:06:33:92:8c:44:db:b7:86:8d:2d:07:65:34:f9:45:da:2e:6b:7c:05:4a:96:61:c0:33:16:5b:fe:2e:63:0a:31:65:36:98:6c:60:6f:11:a8:c0:65:1b:65:1a:1a:c4:92:8f:7a:0e:f3:a7:c4:ea:f3:2c:fd:24:5c:13:d5:be:1c:b8:17:e5:94:a7:70:1a:08:ef:59:d0:69:b0:e6:0f:9c:62:79:8f:a7:42:d1:d9:a1:ec:35:14:99:38:19:19:44:de:2f:1f:31:85:c0:65:ef:05:cb:2b:25:55:9b:b9:49:1d:37:e9:bb:af:59:87:19:b8:d1:e3:8b:c7:a7:2b:23:60:c5:b5:eb:9f:45:9f:af:93:fc:78:51";
    public static final String pub = "QAAAAO1QFo4bcxeYSfOsPCwlu6yGv4c3gR3lCIu8/jfX+VNLPrgYl1WeTpG43Bc0L+kPDQ4qJpQelx8Sap25wUWokphmuMMjJjY/qRAUg+DNlbpRSyroPBwqDZOXdXeqHU7dBxTc2y1ZWgLIfv2B7s1VRaej4mfhMGhSJnyRZmxRr75TziV7fsM7d+1dLUbR48pRDE5YJhKqgPscmDvaE7dCCCBKp6F8F5gKsb6NqpOJz2n1WvuE0nf/ZUjNPvjgcP2v8hjYm3GX7TfURmjXEjiM8uKy6buQuJxNU140P7178cdLEb9SkIMCqrm6Duf+8cdiRZ2IYp2oC1/KiJ5MFWwT6Pwdo9XJVs12PaM51YxNQ8kBzomGup07Bb1bhJmOPGtHjsbho1ZBAZXizHWOtCA41if1kwWHSKPB3lp1oSnh1fojzmg7PfY9ik9btCqsEfmZnLfmOyp8mQkiqHLkYvlxNLTa8vJtxsuDzbWsnDh983mgC25WfXq62NEwqINf23kczGwTM9pAv/4vdVsdU/qab63poRXRMneHD5DLpeVtx+c1BZul45TA08hjCLOla6EDNBW2c6h38nrNDTymmxHjtXeSlhAh7efv1fnQ1lU1EbagkPMJPbTCoR57SrRGfJ88/FBMlagLpOsCA+HFcgFtSWmlBi8rxIhB9v9cpUK7eqM7B+QJTwEAAQA= @unknown";

}
