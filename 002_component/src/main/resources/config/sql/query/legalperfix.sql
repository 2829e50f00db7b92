SELECT mobile, cmcc_mobile, ctcc_mobile, cucc_mobile FROM common_mobile_legalperfix
