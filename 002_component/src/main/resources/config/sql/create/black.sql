CREATE TABLE common_mobile_black (
  terminal VARCHAR(21) NOT NULL PRIMARY KEY,
  `desc` VARCHAR(255)
)
